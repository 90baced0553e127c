/*
 * Simple bean holding a title and a task flow id in protected fields, with a no-argument
 * constructor and plain accessors; neither value is checked.
 */
package oracle.adfinternal.share.customizationset.ui.backing;

public class iteratorVariables {
   protected String title;
   protected String taskFlowId;

  public iteratorVariables() {
      super();      
  }
  public void setTitle(String title) {
      this.title = title;
  }
  public String getTitle() {
      return title;
  }
  public void setTaskFlowId(String taskFlowId) {
      this.taskFlowId = taskFlowId;
  }
  public String getTaskFlowId() {
      return taskFlowId;
  }
}
