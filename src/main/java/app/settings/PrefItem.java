/*
 * One row of the settings list: its preference key, title, description (-1 for none) and default.
 */
package app.settings;

class PrefItem {
    final String key;
    final int titleRes;
    final int descRes;
    final Object defaultValue;

    PrefItem(String key, int titleRes, int descRes, Object defaultValue) {
        this.key = key;
        this.titleRes = titleRes;
        this.descRes = descRes;
        this.defaultValue = defaultValue;
    }
}
