package oracle.adfinternal.share.customizationset.ui.backing;

/**
* Status enum
* 
**/
public enum Status
{
  /** There's no sandbox that's referenced in this revision. */
  SYNTHETIC,
  /** There's a sandbox that this metadata revision references, and it no
   * longer exists. */
  NON_SYNTHETIC,
  /** There's a sandbox that this metadata revision references, it exists and has
   * not been deleted. */
  RESTORABLE;
}
