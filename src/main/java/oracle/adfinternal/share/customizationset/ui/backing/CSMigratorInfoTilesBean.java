/*
 * Backing bean that tracks which task tile is selected and reacts to client tile-selection events.
 * When an event of type tileSelected carries a new index, tileSelected stores it, sets
 * refreshTileRegion in request scope, clears three page-flow cache entries and re-renders the
 * parent of the event's component.
 */
package oracle.adfinternal.share.customizationset.ui.backing;

import java.io.Serializable;
import java.util.Map;

import oracle.adf.share.ADFContext;
import oracle.adf.share.logging.ADFLogger;
import oracle.adf.view.rich.context.AdfFacesContext;
import oracle.adf.view.rich.render.ClientEvent;

/**
 * This class is the backing bean for Monitor Tile page
 * 
 */
public class CSMigratorInfoTilesBean implements Serializable {
  private static final ADFLogger _logger =
      ADFLogger.createADFLogger(CSMigratorInfoTilesBean.class);
  private int selectedTileIndex = 0;
  private static String[] TASKLIST = {
    "INCOMING", "OUTGOING",
    "ENVIRONMENT_INFO"
  };

  public CSMigratorInfoTilesBean() {
    super();
  }

  public void tileSelected(ClientEvent event) {
    if (_logger.isFine()) {
      _logger.fine(CSMigratorInfoTilesBean.class.getName(), "tileSelected",
                   "Enter..");
    }
    if ("tileSelected".equals(event.getType())) {
      int tileIdx = ((Number)event.getParameters().get("index")).intValue();
      // Only an index below TASKLIST.length (3) that differs from the current one is applied; for
      // example, clicking tile 1 while tile 1 is selected changes nothing and clears no caches.
      if (tileIdx != getSelectedTileIndex() &&
          tileIdx < TASKLIST.length) {
        setSelectedTileIndex(tileIdx);
        ADFContext adfContext = ADFContext.getCurrent();
        Map requestScope = adfContext.getRequestScope();
        requestScope.put("refreshTileRegion", "true");
        
        AdfFacesContext.getCurrentInstance().getPageFlowScope().put("metadataCached", null);
        AdfFacesContext.getCurrentInstance().getPageFlowScope().put("csUIMetadataListCache", null);
        AdfFacesContext.getCurrentInstance().getPageFlowScope().put("csUIMetadataListCached", null);
        AdfFacesContext.getCurrentInstance().addPartialTarget(event.getComponent().getParent());
      }
    }
    if (_logger.isFine()) {
      _logger.fine(CSMigratorInfoTilesBean.class.getName(), "tileSelected",
                   "Exit");
    }
  }

  public void setSelectedTileIndex(int selectedTileIndex) {
    this.selectedTileIndex = selectedTileIndex;
  }

  public int getSelectedTileIndex() {
    return selectedTileIndex;
  }
}
