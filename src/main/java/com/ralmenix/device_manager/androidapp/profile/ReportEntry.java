package com.ralmenix.device_manager.androidapp.profile;

/**
 * A row of tProfile: recordId=id, title=name, footer=path, status=type, count=deviceType,
 * body=prefrenceName, header=imageName, caption=imagePath, summary=game, timestamp=profilePos,
 * priority=state.
 */
public class ReportEntry {
    private long recordId;
    private String title;
    private String footer;
    private int status;
    private int count;
    private String body;
    private String header;
    private String caption;
    private String summary;
    private long timestamp;
    private int priority;

    public long getRecordId() {
        return recordId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
