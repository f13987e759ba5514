/*
 * Holds three kinds of text: one general block, one template-attribute block and a growing list of
 * template-data blocks. The list is filled one entry at a time through addTemplateDataCsv and
 * keeps order and duplicates.
 */
package com.norbemex.haiyan.edu.response;

import java.util.ArrayList;

public class UIShowResponse extends BaseResponse {

    private String generalCsv = "";
    private String templateAttrCsv = "";
    private ArrayList<String> templateDataCsvList = new ArrayList<String>();

    public String getGeneralCsv() {
        return generalCsv;
    }

    public void setGeneralCsv(String generalCsv) {
        this.generalCsv = generalCsv;
    }

    public String getTemplateAttrCsv() {
        return templateAttrCsv;
    }

    public void setTemplateAttrCsv(String templateAttrCsv) {
        this.templateAttrCsv = templateAttrCsv;
    }

    /**
     * Returns the field itself, so changes made through the returned list show up in this
     * response.
     */
    public ArrayList<String> getTemplateDataCsvList() {
        return templateDataCsvList;
    }

    public void addTemplateDataCsv(String templateDataCsv) {
        templateDataCsvList.add(templateDataCsv);
    }

}
