/*
 * Holds cropping constants and builds the fixed list of ratio choices; each TextItem pairs a type
 * label, a display label and two numbers that mirror the ratio text.
 */
package app.media;

import java.util.ArrayList;
import java.util.List;

public class AspectRatios {


  public static final float SCALE_UP_STEP = 1.05f;
  public static final float MAX_SCALE = 2f;
  public static final float SCALE_DOWN_STEP = 0.95f;
  public static final int CIRCLE_SIZE = 100;
  public static final int FREE_RATIO_SIZE =1000;

  public static final int DEFAULT_PERCENT = 50;

  /**
   * These constants match list positions from getAspectRatios for indices 0 through 5 only.
   */
  public static final int RATIO_DEFAULT_INDEX = 0;
  public static final int RATIO_INDEX_ONE = 1;
  public static final int RATIO_INDEX_TWO = 2;
  public static final int RATIO_INDEX_THREE = 3;
  public static final int RATIO_INDEX_FOUR = 4;
  public static final int RATIO_INDEX_FIVE = 5;


  public AspectRatios() {
  }

  public static List<TextItem> getAspectRatios() {


    List<TextItem> ratios = new ArrayList<>();
    // Default carries 0 by 0, so it has no ratio of its own, unlike Free ratio at 1000 by 1000.
    ratios.add(new TextItem("Default", "Default", 0, 0));//index 0
    ratios.add(new TextItem("Free ratio", "Free ratio", FREE_RATIO_SIZE, FREE_RATIO_SIZE));//index 1

    ratios.add(new TextItem("Ratio", "1:2", 1, 2));//index 2
    ratios.add(new TextItem("Ratio", "2:3", 2, 3));//index 3

    ratios.add(new TextItem("Ratio", "3:4", 3, 4));//index 4
    // Circle sits at index 5 between 3:4 and 5:4, so index 5 is not a plain ratio.
    ratios.add(new TextItem("Circle", "Circle", CIRCLE_SIZE, CIRCLE_SIZE));//index 5

    ratios.add(new TextItem("Ratio", "5:4", 5, 4));//index 6
    ratios.add(new TextItem("Ratio", "4:3", 4, 3));//index 7

    ratios.add(new TextItem("Ratio", "3:2", 3, 2));//index 8
    ratios.add(new TextItem("Ratio", "16:9", 16, 9));//index 9
    ratios.add(new TextItem("Ratio", "2:1", 2, 1));//index 10
    return ratios;
  }

}
