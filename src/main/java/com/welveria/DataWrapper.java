/*
 * Holds one SubjectQuestionModel in a public field, with no behaviour.
 */
package com.welveria;

import com.welveria.Models.SubjectQuestionModel;

public class DataWrapper {
    public SubjectQuestionModel data;
}
