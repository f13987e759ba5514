package com.norbemex.haiyan.edu.info;

/**
 * One key,value row of a template attribute CSV file; the same shape as a general row.
 */
public class TemplateAttrCsvInfo extends GeneralCsvInfo {
}
