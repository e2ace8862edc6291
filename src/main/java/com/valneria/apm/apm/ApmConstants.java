package com.valneria.apm.apm;

public class ApmConstants {
    /** Application meta-data key of the report collection URL. */
    public static final String TARGET_URL = "com.valneria.apm.TARGET_URL";
    /** The report zip's name in the app's files. */
    public static final String REPORT_ZIP_PATH = "apm_report.zip";
    /**
     * The product keeps its default collection URL encoded here; it is not part of this tree, so
     * the URL comes from the TARGET_URL meta-data alone.
     */
    public static final String DEFAULT_TARGET_URL = "";
}
