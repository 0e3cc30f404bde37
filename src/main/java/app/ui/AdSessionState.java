package app.ui;

/**
 * One shared instance per process; shown starts false at each launch.
 */
public class AdSessionState {
  public static AdSessionState INSTANCE = new AdSessionState();

  public boolean shown = false;
}
