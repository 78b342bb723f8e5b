/*
 * Builds share data from a deal and opens ShareDialog with it, and fills the %name% slots of share
 * texts by plain string replacement.
 */
package com.norvonix.partner.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norvonix.partner.bean.Detail;
import com.norvonix.partner.bean.ShareBean;
import com.norvonix.partner.bean.ShareDialogBean;
import com.norvonix.partner.share.ShareDialog;

/**
 * Opens the share sheet and fills the server's share texts. Texts mark the values the app puts in
 * as %name%: %nickname% (share config), %title% and %zhuan_price% (goods share info), %tpwd% (deal text).
 */
public class ShareHelper {

    /**
     * Opens the share sheet for bean.type; a "detail" share carries the deal (bean.dealBean) on to
     * the share pages.
     */
    public static void share(Activity activity, ShareBean bean) {
        // Without a deal, only type is copied; the other share fields keep their defaults.
        ShareDialogBean data = new ShareDialogBean();
        data.type = bean.type;
        Detail.ResultsBean deal = bean.dealBean;
        if (deal != null) {
            data.num_iid = String.valueOf(deal.getNum_iid());
            data.title = deal.title;
            data.deal_title = deal.title;
            data.deal_desc = deal.material_desc;
            data.imgUrl = deal.getSmall_images();
            data.zk_final_price = deal.zk_final_price;
            data.use_quan_price = deal.use_quan_price;
            data.zhuan_price = deal.zhuan_price;
        }
        new ShareDialog(activity, data).show();
    }

    public static Bitmap decodeFile(String path) {
        // Gives null when the file can't be decoded.
        return BitmapFactory.decodeFile(path);
    }

    /**
     * The deal text as a poster shows it: %tpwd% becomes the code, or nothing while the code is not known.
     */
    public static CharSequence formatDesc(String desc, String tpwd) {
        // Replaces every occurrence. desc must not be null, while a null tpwd just empties the
        // slot.
        return desc.replace("%tpwd%", tpwd == null ? "" : tpwd);
    }

    public static CharSequence formatGoodsText(String text, String zhuanPrice, String title) {
        // Unlike formatDesc, nulls aren't mapped to empty text: zhuanPrice and title must not be
        // null, since String.replace throws on a null replacement.
        return text.replace("%zhuan_price%", zhuanPrice).replace("%title%", title);
    }

    public static String replaceNickname(String text, String nickname) {
        // Every %nickname% is replaced; text and nickname must both be non-null.
        return text.replace("%nickname%", nickname);
    }
}
