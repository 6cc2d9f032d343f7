/*
 * A FrameLayout whose constructors all run an empty init; update reads the event's country and
 * city names but sets no content on the view.
 */
package dk.tallazo.soccer.general.modules.livelist.matchdetails;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import dk.tallazo.soccer.general.modules.models.SoccerEvent;

public class WeatherForecastView extends FrameLayout {
  public WeatherForecastView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  public WeatherForecastView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public WeatherForecastView(Context context) {
    super(context);
    init();
  }

  private void init() {
  }

  public void update(SoccerEvent event) {
    event.getCountryName();
    event.getCityName();
  }
}
