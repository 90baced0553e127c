/*
 * Holds the zh_TW texts for the sixteen keys. getBundle reaches it for a locale with language zh
 * and country TW, but not for zh alone, while the zh_CN bundle beside it serves the CN country.
 * Keys absent here resolve through the parent chain.
 */
package oracle.adfinternal.share.customizationset.resBundle;

import java.util.ListResourceBundle;

public class CSMigrationResourceBundle_zh_TW extends ListResourceBundle {
    /**
     * The INVALID_ZIP value is split into nine literals that include plain ASCII periods, commas
     * and spaces. Since + joins them with nothing added, that punctuation and spacing appear in
     * the text exactly as written.
     */
    static final Object[][] contents = {
        {
            "INVALID_ZIP",
            "\u60A8\u7121\u6CD5\u532F\u5165\u9078" +
            "\u53D6\u7684\u7D44\u614B\u96C6. " +
            "\u5982\u679C\u7D44\u614B\u96C6" +
            "\u5DF2\u640D\u6BC0, \u8ACB\u5EFA" +
            "\u7ACB\u65B0\u7684\u7D44\u614B" +
            "\u96C6, \u4E26\u5728\u532F\u51FA" +
            "\u5F8C\u4E0D\u505A\u4EFB\u4F55" +
            "\u8B8A\u66F4\u4FBF\u5C07\u5B83" +
            "\u532F\u5165."
         },  {
            "NOT_STARTED",
            "\u672A\u958B\u59CB"
         },  {
            "IN_PROGRESS",
            "\u9032\u884C\u4E2D"
         },  {
            "SUCCESS",
            "\u6210\u529F"
         },   {
            "ERRORED",
            "\u932F\u8AA4"
         },   {
            "DOWNLOADED",
            "\u5DF2\u4E0B\u8F09"
         },   {
            "DOWNLOADED_AND_COMPACTED",
            "\u5DF2\u4E0B\u8F09\u4E26\u58D3\u7E2E"
         },    {
            "CREATED",
            "\u5DF2\u5EFA\u7ACB"
         },     {
            "LOADED",
            "\u5DF2\u8F09\u5165"
         },   {
            "COMPACTED",
            "\u5DF2\u58D3\u7E2E"
         },    {
            "BACKUP_DONE",
            "\u5099\u4EFD\u5B8C\u6210"
         },  {
            "APPLIED_COMPACTED",
            "\u5DF2\u5957\u7528\u4E26\u58D3\u7E2E"
         },  {
            "RESTORED",
            "\u5DF2\u56DE\u5FA9"
         },  {
            "ABORT_IN_PROGRESS",
            "\u6B63\u5728\u4E2D\u6B62"
         },  {
            "ABORTED",
            "\u5DF2\u4E2D\u6B62"
         },  {
            "MSSG_VERTICAL_EXIST_ERROR",
            "\u76EE\u524D\u7684\u74B0\u5883\u4E2D\u5DF2\u5B89\u88DD\u53E6\u4E00\u500B\u6A21\u7D44."
         },
    };

    /**
     * Called once by ListResourceBundle to build its lookup map; a null key or value would make
     * that load throw NullPointerException.
     */
    protected Object[][] getContents(){
      return contents;
    }
}
