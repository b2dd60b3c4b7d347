/*
 * Writes a downloaded card template body to a file through CardFileUtils. It then reports the
 * string that call returns to a single registered listener, together with the template info, CDN
 * info and trace ID it was given. One shared instance holds that listener, so a later setListener
 * call replaces the earlier one.
 */
package com.huawei.calendarsubscription.cardtemplate;

import com.huawei.calendarsubscription.model.CardTemplateInfo;
import com.huawei.calendarsubscription.report.CdnInfo;

import okhttp3.ResponseBody;

public class CardTemplateSaver {
    private static CardTemplateSaver instance;

    private SaveFinishListener listener = null;

    private CardTemplateSaver() {
    }

    public static synchronized CardTemplateSaver getInstance() {
        if (instance == null) {
            instance = new CardTemplateSaver();
        }
        return instance;
    }

    public void setListener(SaveFinishListener listener) {
        this.listener = listener;
    }

    public void saveTemplate(String fileName, CardTemplateInfo cardTemplateInfo, ResponseBody body,
                             CdnInfo cdnInfo, String traceId) {
        String downloadCardTemplateFile = CardFileUtils.downloadCardFile(body, fileName);
        // The field is read once into a local, so the null check and the call use the same
        // listener even if setListener runs in between.
        SaveFinishListener listener = this.listener;
        if (listener != null) {
            listener.onSaveFinish(cardTemplateInfo, fileName, downloadCardTemplateFile, cdnInfo, traceId);
        }
    }

    public interface SaveFinishListener {
        void onSaveFinish(CardTemplateInfo cardTemplateInfo, String fileName,
                          String downloadCardTemplateFile, CdnInfo cdnInfo, String traceId);
    }
}
