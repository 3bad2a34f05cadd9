/*
 * Holds one report about a user: its own id, the reporter's uid, the reported user's uid and a
 * free-text reason. The getters and setters let Firebase map it to and from the report node.
 */
package com.lannefen.a1.matchings.models;

public class ReportModel {
    private String id;
    private String reportUid;
    private String destinationUid;
    private String reason;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getReportUid() {
        return reportUid;
    }

    public void setReportUid(String reportUid) {
        this.reportUid = reportUid;
    }

    public String getDestinationUid() {
        return destinationUid;
    }

    public void setDestinationUid(String destinationUid) {
        this.destinationUid = destinationUid;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
