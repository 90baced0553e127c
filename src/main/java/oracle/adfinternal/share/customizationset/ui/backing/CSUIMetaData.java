package oracle.adfinternal.share.customizationset.ui.backing;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import oracle.adfinternal.share.customizationset.model.CSMetadata;
import oracle.adfinternal.share.customizationset.util.CSMigratorUIUtil;

/**
 * This class holds Customization Set metadata and corresponding UI metadata
 * for backing bean to dipalyed in UI.
 * 
 */
public class CSUIMetaData implements Serializable {
  private final CSMetadata _metaData;
  private Status _status;
  /**
   * Output has year-month-day, 24-hour time and the zone abbreviation. It uses the JVM default
   * time zone. SimpleDateFormat is not thread-safe, so each thread gets its own instance.
   */
  private static final ThreadLocal<DateFormat> FORMATTER =
    ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z"));

  private static final long serialVersionUID = 1L;

  public CSUIMetaData(CSMetadata metadata, Status status) {
    _metaData = metadata;
    _status = status;
  }

  public CSMetadata getMetaData() {
    return _metaData;
  }

  public Status getStatus() {
    return _status;
  }

  public void setStatus(Status _status) {
    this._status = _status;
  }

  /**
   * Any failure from the utility passes to the caller unchanged, as the method declares Throwable.
   */
  public List<CSMigratorUIUtil.ModuleStatus> getStatusesForModules()
  throws Throwable {
    return CSMigratorUIUtil.getStatusesForModules(getMetaData());
  }

  /**
   * Treats getCreatedOn as epoch milliseconds and formats it with this thread's FORMATTER.
   */
  public String getFormattedDate() {
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(getMetaData().getCreatedOn());
    return FORMATTER.get().format(cal.getTime());
  }
  
  /**
   * Same format as getFormattedDate, applied to the validation timestamp in epoch milliseconds.
   */
  public String getValidatedDate(){
      Calendar cal = Calendar.getInstance();
      cal.setTimeInMillis(getMetaData().getValidateTimeStamp());
      return FORMATTER.get().format(cal.getTime());
  }
}
