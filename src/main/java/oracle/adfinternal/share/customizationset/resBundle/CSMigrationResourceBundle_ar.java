/*
 * Supplies Arabic text through ListResourceBundle for the first 16 keys of the base
 * CSMigrationResourceBundle, from INVALID_ZIP through MSSG_VERTICAL_EXIST_ERROR. When
 * ResourceBundle.getBundle loads it for an Arabic locale, it chains to the base bundle, so the
 * remaining 13 keys, such as DOWNLOAD_ERROR_MESSAGE, come back in English.
 */
package oracle.adfinternal.share.customizationset.resBundle;

import java.util.ListResourceBundle;

public class CSMigrationResourceBundle_ar extends ListResourceBundle {


  /**
   * Keys must match the base bundle's keys exactly. A misspelt key here would only add an extra
   * entry, and a lookup of the real key would fall through to the English base text. In
   * INVALID_ZIP the separating space sits at the start of the third fragment rather than at the
   * end of the second.
   */
  static final Object[][] contents = {
      {"INVALID_ZIP",                   "لا يمكنك استيراد " +
      "مجموعة التكوين المحددة. إذا كانت مجموعة التكوين تالفة، فقم بتكوين مجموعة" +
      " جديدة واستيرادها دون إجراء أي تغييرات بعد التصدير."},
      {"NOT_STARTED",                   "لم يتم البدء"},
      {"IN_PROGRESS",                   "جاري التقدم"},
      {"SUCCESS",                       "نجاح"},
      {"ERRORED",                       "خطأ"},
      {"DOWNLOADED",                    "تم التنزيل"},
      {"DOWNLOADED_AND_COMPACTED",      "تم التنزيل والضغط"},
      {"CREATED",                       "تم التكوين"},
      {"LOADED",                        "تم التحميل"},
      {"COMPACTED",                     "تم الضغط"},
      {"BACKUP_DONE",                   "اكتمل النسخ الاحتياطي"},
      {"APPLIED_COMPACTED",             "تم التطبيق والضغط"},
      {"RESTORED",                      "تمت الاستعادة"},
      {"ABORT_IN_PROGRESS",             "الإيقاف قيد التنفيذ"},
      {"ABORTED",                       "تم الإيقاف"},
      {"MSSG_VERTICAL_EXIST_ERROR",     "تم تثبيت تطبيق متخصص آخر بالفعل في البيئة الحالية."}
  };

  protected Object[][] getContents() {
    return contents;
  }

}
