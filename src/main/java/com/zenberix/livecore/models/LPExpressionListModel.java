/*
 * Holds a list of expression models in its expression_list field.
 */
package com.zenberix.livecore.models;

import java.util.ArrayList;

public class LPExpressionListModel {
    public ArrayList<LPExpressionModel> expression_list;
}
