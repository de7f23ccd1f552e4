package com.callaria.superclass.gtpicker.utils;

public final class GTPickerCode {

    /**
     * Start activity for result:
     * that {@code intent} includes the selected items'
     * {@link Uri}.
     */
    public static final int REQUEST_CODE_CHOOSE = 1001;

    /**
     * Start activity for result:
     * Return the changed selection collection.
     */
    public static final int REQUEST_CODE_PREVIEW = 1002;

    /**
     * Request codes must stay distinct from one another so onActivityResult can tell which launch
     * a result answers.
     */
    public static final int REQUEST_CODE_CAPTURE = 1003;

    public static final int REQUEST_CODE_CROP = 1004;

    /**
     * Returned result was processed correctly.
     */
    public static final int RESULT_CODE_OK = -1;
    /**
     * Equal to Activity.RESULT_CANCELED (0), as RESULT_CODE_OK equals Activity.RESULT_OK (-1), so
     * both compare directly with the resultCode Android returns.
     */
    public static final int RESULT_CODE_CANCELED = 0;

    /**
     * Start activity for result:
     * Return a {@link ArrayList<String>} object, which contains {@link Item}'s
     * chosen paths.
     */
    public static final String CHOOSE_RESULT_SELECTION_PATH = "extra_result_selection_path";
    /**
     * Start activity for result:
     * Return a {@link ArrayList<Uri>} object, which contains {@link Item}'s
     * chosen Uris.
     */
    public static final String CHOOSE_RESULT_SELECTION = "extra_result_selection";

    /**
     * Start activity for result:
     * Return a boolean object, which represents whether {@link Item}'s
     * origin choice is enable.
     */
    public static final String CHOOSE_RESULT_ORIGINAL_ENABLE = "extra_result_original_enable";
}
