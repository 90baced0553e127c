/*
 * Backs a form for creating a customization set: it holds the bound name and description input
 * components, checks that a name was entered, and offers the customizable modules as select items.
 * The constructor fills the item list and the selection from CSMigratorUIUtil, so every item
 * starts selected. The selection setter keeps that state fixed by rebuilding it from the current
 * item list whenever it is called.
 */
package oracle.adfinternal.share.customizationset.ui.backing;

import java.util.ArrayList;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;
import javax.faces.validator.ValidatorException;

import oracle.adf.view.rich.component.rich.input.RichInputText;
import oracle.adfinternal.share.customizationset.model.CSMigrationMetadata;
import oracle.adfinternal.share.customizationset.util.CSMigratorUIUtil;

public class CreateCSBackingBean
{
  private RichInputText csName;
  private RichInputText csDescription;
  private String[] selectedValue;
  private List<SelectItem> valueToBeSelected;
  

  /** Creates a new instance of CreateCSBackingBean */
  public CreateCSBackingBean() throws Throwable
  {
    populateList();    
  }
  
  /**
   * Reads the name from the bound csName component's submitted value rather than the passed
   * object, so csName must be bound first; null or an empty string raises an error message.
   */
  public void customizationSetNameValidation(FacesContext facesContext, UIComponent uIComponent, Object object)
  {
    String custSetName = (String)csName.getSubmittedValue();
    if (null !=custSetName && !"".equals(custSetName))
    {
      // Valid name
    }
    else
    {
      throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR, 
                                                    "Incorrect Fields", 
                                                    "Both strings are the same in the two fields."));
    }
  }
  
  public void setCsName(RichInputText csName)
  {
    this.csName = csName;
  }

  public RichInputText getCsName()
  {
    return csName;
  }

  public void setCsDescription(RichInputText csDescription)
  {
    this.csDescription = csDescription;
  }

  public RichInputText getCsDescription()
  {
    return csDescription;
  }
  
  /**
   * Each module becomes a disabled item whose value is its name, label its description and
   * description its display name; the selection array then lists the values in the same order, so
   * three modules give three selected names.
   */
  private void populateList() throws Throwable
  {
    valueToBeSelected = new ArrayList<SelectItem>();
    
    final List<CSMigrationMetadata> allModules = CSMigratorUIUtil.getAllCustomizableModules();   
    
    for (CSMigrationMetadata meta : allModules)
    {
      valueToBeSelected.add(new SelectItem(meta.getName(), meta.getDescription(), meta.getDisplayName(), true ));
    }
    this.selectedValue = new String[valueToBeSelected.size()];
    int i =0;
    for(SelectItem item : valueToBeSelected)
    {
      selectedValue[i++] = item.getValue().toString();
    }
  }
  
   /** The setter gets called when a validator or action method executes, so force the selected
   * value to be all the available items. Override via the component value if necessary.
   * @param selectedValue the default selected value for the selectMany
   */
  public void setSelectedValue(String[] selectedValue)
  {
    // Ignores the argument and relies on valueToBeSelected being non-null, which the constructor
    // ensures unless setValueToBeSelected is given null.
    this.selectedValue = new String[valueToBeSelected.size()];
    int i = 0;
    for (SelectItem item : valueToBeSelected)
    {
      this.selectedValue[i++] = item.getValue().toString();
    }
  }
  
  public String[] getSelectedValue()
  {
    return this.selectedValue;
  }

  public void setValueToBeSelected(List<SelectItem> valueToBeSelected)
  {
    this.valueToBeSelected = valueToBeSelected;
  }

  public List<SelectItem> getValueToBeSelected()
  {
    return valueToBeSelected;
  }
  
}
