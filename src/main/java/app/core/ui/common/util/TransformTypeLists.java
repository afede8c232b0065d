/*
 * Supplies fixed choices for output formats and voice effects, building a new list of
 * TransformTypeModel on each call. Format entries carry only a name, except PCM, which also holds
 * encoder arguments. Effect entries each hold an audio filter string, except the first, which has
 * none and so applies no effect.
 */
package app.core.ui.common.util;

import com.jaldedex.ringtone.maker.entity.TransformTypeModel;

import java.util.ArrayList;

public class TransformTypeLists {
    /**
     * 默认支持的输出格式
     */
    public static ArrayList<TransformTypeModel> getDefaultFormats() {
        ArrayList<TransformTypeModel> items = new ArrayList<>();
        items.add(new TransformTypeModel("MP3"));
        items.add(new TransformTypeModel("WAV"));
        items.add(new TransformTypeModel("AAC"));
        return items;
    }


    public static ArrayList<TransformTypeModel> getFormatsWithPcm() {
        ArrayList<TransformTypeModel> items = new ArrayList<>();
        items.add(new TransformTypeModel("MP3"));
        items.add(new TransformTypeModel("WAV"));
        TransformTypeModel model = new TransformTypeModel("PCM");
        // Raw signed 16-bit little-endian samples, mono, at 16 kHz, with no container.
        model.setCmd("-acodec pcm_s16le -f s16le -ac 1 -ar 16000");
        items.add(model);
        items.add(new TransformTypeModel("AAC"));
        return items;
    }

    /**
     * 效果列表
     */
    public static ArrayList<TransformTypeModel> getEffectTypes() {
        // Order is the display order; "正常" stays first and carries no command.
        ArrayList<TransformTypeModel> items = new ArrayList<>();
        // 默认效果
        items.add(new TransformTypeModel("正常"));

        // 搞怪
        TransformTypeModel model = new TransformTypeModel("搞怪");
        // aresample brings any input to the 48 kHz that asetrate assumes. 2^(10/12) ≈ 1.782 raises pitch by 10 semitones (about
        // 85535 Hz), and atempo ≈ 0.561 restores the original speed.
        model.setCmd("aresample=48000,asetrate=48000*2^(10/12),atempo=1/2^(10/12),aecho=0.8:0.9:1000:0.3");
        items.add(model);

        // 大叔
        model = new TransformTypeModel("大叔");
        // A shift of -6 semitones: the rate factor 2^(-0.5) ≈ 0.707 lowers the pitch, and atempo ≈
        // 1.414 restores the duration.
        model.setCmd("aresample=48000,asetrate=48000*2^(-6/12),atempo=1/2^(-6/12)");
        items.add(model);

        // 萝莉
        model = new TransformTypeModel("萝莉");
        // A shift of +6 semitones: 2^0.5 ≈ 1.414 raises the pitch, and atempo ≈ 0.707 keeps the
        // length.
        model.setCmd("aresample=48000,asetrate=48000*2^(6/12),atempo=1/2^(6/12)");
        items.add(model);

        // 机器人
        model = new TransformTypeModel("机器人");
        // The same 10-semitone drop (≈ 0.561, atempo ≈ 1.782) plus a very short 6 ms echo with
        // decay 0.4.
        model.setCmd("aresample=48000,asetrate=48000*2^(-10/12),atempo=1/2^(-10/12),aecho=0.8:0.88:6:0.4");
        items.add(model);

        // 空灵
        model = new TransformTypeModel("空灵");
        // Echo only, so the pitch is unchanged: input gain 0.8, output gain 0.88, one 60 ms delay
        // with decay 0.4.
        model.setCmd("aecho=0.8:0.88:60:0.4");
        items.add(model);

        // 混合
        model = new TransformTypeModel("混合");
        // Two echo taps at 1000 and 1800 ms with decays 0.3 and 0.25, paired in order by the |
        // separators.
        model.setCmd("aecho=0.8:0.9:1000|1800:0.3|0.25");
        items.add(model);

        // 恐怖
        model = new TransformTypeModel("恐怖");
        // The same 10-semitone drop as the entry at 509, but with a long 1000 ms echo at decay
        // 0.3.
        model.setCmd("aresample=48000,asetrate=48000*2^(-10/12),atempo=1/2^(-10/12),aecho=0.8:0.9:1000:0.3");
        items.add(model);

        return items;
    }

}
