package miraTro;

import java.util.ArrayList;

/**
 * *****************************************************************
 ** This is set up as a data structure holding
 * the input parameters and the results of a carve operation.
 */
public class CarveParameters {

  public boolean stats_on = false;
  public boolean trace_on = false;

  /**
   * CarveProgram's constructor resets these two; on success open() replaces textArray with the
   * carved lines.
   */
  public boolean success_flag = false;
  public String error_message = "";
  public ArrayList<String> textArray = null;
  public String carveParameters = "";
  // ------------------------------------------------------
  public CarveParameters() {
  }
}
