/*
 * One method that parses a JSON object into a CalendarConfig.
 */
package config;

import org.json.JSONObject;

import calendar.style.BitmapLoader;

public interface JsonConfigParser {
    CalendarConfig parseConfig(BitmapLoader context, JSONObject json);
}
