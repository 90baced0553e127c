/*
 * Provides six action methods, for import, export, restore and aborting each of them, and each one
 * does no work and returns the outcome string "success".
 */
package oracle.adfinternal.share.customizationset.ui.backing;

/** Dummy bean which just returns success
 */
public class DummyCsImplBean
{
  public DummyCsImplBean() {
    super();
  }
  public String dummyImport()
  {
    return "success";
  }
  public String dummyExport()
  {
    return "success";
  }
  public String dummyRestore()
  {
    return "success";
  }
  public String dummyAbortImport()
  {
    return "success";
  }
  public String dummyAbortExport()
  {
    return "success";
  }
  public String dummyAbortRestore()
  {
    return "success";
  }
}
