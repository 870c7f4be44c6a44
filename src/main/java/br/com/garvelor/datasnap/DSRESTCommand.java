package br.com.garvelor.datasnap;

import java.util.ArrayList;
import java.util.List;

/**
 * One call of a server method: HTTP method, "Class.Method" text and the slots built by prepare.
 */
public class DSRESTCommand {
    /**
     * GET unless setRequestType is called.
     */
    private DSHTTPRequestType requestType = DSHTTPRequestType.GET;
    private String text;
    private List<DSRESTParameter> parameters = new ArrayList<DSRESTParameter>();

    public void setRequestType(DSHTTPRequestType requestType) {
        this.requestType = requestType;
    }

    DSHTTPRequestType getRequestType() {
        return requestType;
    }

    /**
     * "TSM.EchoString" calls method EchoString of class TSM.
     */
    public void setText(String text) {
        this.text = text;
    }

    String getText() {
        return text;
    }

    /**
     * Builds one empty slot per metadata entry, in the same order, so getParameter(i) is entry i.
     */
    public void prepare(DSRESTParameterMetaData[] metaDatas) {
        // Replaces the list, so a second prepare drops any values already set.
        parameters = new ArrayList<DSRESTParameter>();
        for (DSRESTParameterMetaData metaData : metaDatas) {
            parameters.add(new DSRESTParameter(metaData));
        }
    }

    public DSRESTParameter getParameter(int index) {
        // Before prepare the list is empty, so any index throws IndexOutOfBoundsException.
        return parameters.get(index);
    }

    List<DSRESTParameter> getParameters() {
        return parameters;
    }
}
