// Stand-in for the JCEF library API (not the real library): only the members this project calls, written from its callers; the native runtime is absent.
package org.cef;

/** Start-up settings handed to CefApp.getInstance. */
public class CefSettings {
    public enum LogSeverity { LOGSEVERITY_WARNING }

    public boolean windowless_rendering_enabled;
    public String browser_subprocess_path;
    public String resources_dir_path;
    public String locales_dir_path;
    public String root_cache_path;
    public String cache_path;
    public boolean persist_session_cookies;
    public String locale;
    public String log_file;
    public LogSeverity log_severity;
}
