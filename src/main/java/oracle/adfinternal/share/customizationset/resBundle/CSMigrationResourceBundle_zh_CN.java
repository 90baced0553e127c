/*
 * Holds the zh_CN texts for the sixteen keys. Because the suffix carries both language and
 * country, getBundle reaches this class for a locale with language zh and country CN. A bare zh
 * locale with no country or script does not select it, and keys missing here fall back along the
 * parent chain.
 */
package oracle.adfinternal.share.customizationset.resBundle;

import java.util.ListResourceBundle;

public class CSMigrationResourceBundle_zh_CN extends ListResourceBundle {
    /**
     * Values are Unicode escapes mixed with visible ASCII, such as the word and space in the last
     * entry; both end up in the one String returned for the key.
     */
    static final Object[][] contents = {
        {
            "INVALID_ZIP",
            "\u65E0\u6CD5\u5BFC\u5165\u6240\u9009\u914D\u7F6E\u96C6\u3002" +
            "\u5982\u679C\u914D\u7F6E\u96C6\u5DF2\u635F\u574F\uFF0C\u8BF7\u521B\u5EFA\u65B0" +
            "\u96C6\uFF0C\u5E76\u5728\u5BFC\u51FA\u540E\u4E0D\u8FDB\u884C\u4EFB\u4F55\u66F4\u6539" +
            "\u7684\u60C5\u51B5\u4E0B\u5BFC\u5165\u6B64\u96C6\u3002"
         },  {
            "NOT_STARTED",
            "\u672A\u542F\u52A8"
         },  {
            "IN_PROGRESS",
            "\u6B63\u5728\u8FDB\u884C"
         },  {
            "SUCCESS",
            "\u6210\u529F"
         },   {
            "ERRORED",
            "\u9519\u8BEF"
         },   {
            "DOWNLOADED",
            "\u5DF2\u4E0B\u8F7D"
         },   {
            "DOWNLOADED_AND_COMPACTED",
            "\u5DF2\u4E0B\u8F7D\u5E76\u538B\u7F29"
         },    {
            "CREATED",
            "\u5DF2\u521B\u5EFA"
         },     {
            "LOADED",
            "\u5DF2\u52A0\u8F7D"
         },   {
            "COMPACTED",
            "\u5DF2\u538B\u7F29"
         },    {
            "BACKUP_DONE",
            "\u5DF2\u5B8C\u6210\u5907\u4EFD"
         },    {
            "APPLIED_COMPACTED",
            "\u5DF2\u5E94\u7528\u5E76\u538B\u7F29"
         },{
            "RESTORED",
            "\u5DF2\u8FD8\u539F"
         },    {
            "ABORT_IN_PROGRESS",
            "\u6B63\u5728\u4E2D\u6B62"
         },{
            "ABORTED",
            "\u5DF2\u4E2D\u6B62"
         },  {
            "MSSG_VERTICAL_EXIST_ERROR",
            "\u5F53\u524D\u73AF\u5883\u4E2D\u5DF2\u7ECF\u5B89\u88C5\u4E86" +
            "\u53E6\u4E00\u4E2A Vertical\u3002"
         },
    };

    /**
     * Returns the static table that ListResourceBundle loads into its map on the first lookup.
     */
    protected Object[][] getContents(){
      return contents;
    }
}
