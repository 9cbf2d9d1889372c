package com.bi.minivideo.main.expression;

/** One tab (category) of the expression list. */
public class ExpressionTypeInfo {
    public String id;
    public String name;
    public String imgUrlUnSelected;
    public String imgUrlSelected;
}
