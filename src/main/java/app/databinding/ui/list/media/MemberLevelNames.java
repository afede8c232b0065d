/*
 * Maps a membership type code to its Chinese display name.
 */
package app.databinding.ui.list.media;

import android.text.TextUtils;

public class MemberLevelNames {
    /**
     0永久会员、1月度会员、2季度会员、3半年会员、4年度会员、5两年会员、6三年会员、7次卡、8天卡
     */
    public static String getMemberTypeName(String memberType) {
        // Null and empty both become "" because a switch on a null string throws; "" and any code
        // outside 0 to 8 fall through to the not-a-member label.
        if (TextUtils.isEmpty(memberType)) {
            memberType = "";
        }
        switch (memberType) {
            case "0":
                return "永久会员";
            case "1":
                return "月度会员";
            case "2":
                return "季度会员";
            case "3":
                return "6个月会员";
            case "4":
                return "年度会员";
            case "5":
                return "2年会员";
            case "6":
                return "3年会员";
            case "7":
                return "次卡";
            case "8":
                return "天卡";
            default:
                return "未开通会员";
        }
    }

}
