/*
 * Reads the OAID from the first row's device_ids_grndid column of a system content provider. It
 * returns null for a null context, a null cursor or an empty result.
 */
package oaid;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import app.provider.IdFetcher;

public class NubiaOaidSupplier implements IdFetcher {

    @Override
    public String fetchId(Context context) {
        if (context == null) {
            return null;
        }
        // Nubia exposes the OAID through a system content provider
        Uri uri = Uri.parse("content://cn.nubia.provider.deviceid.dataid/oaid");
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        String oaid = null;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                oaid = cursor.getString(cursor.getColumnIndex("device_ids_grndid"));
            }
            // Closing the cursor after the read keeps each call from leaking it.
            cursor.close();
        }
        return oaid;
    }


}
