package com.selnoto.common.mini.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class MiniToolTodoTask implements Serializable {

    private MiniToolTodoGroup taskGroup;
    private String title;
    private Date executeTime;
    private String remark;
    private List<MiniCustomerGroupMember> assignMembers;
    private boolean star;
    private List<Integer> taskAssignMids;
    private int id;
    private boolean finished;
    private int todoGroupId;

    public MiniToolTodoGroup getTaskGroup() {
        return taskGroup;
    }

    public void setTaskGroup(MiniToolTodoGroup taskGroup) {
        this.taskGroup = taskGroup;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getExecuteTime() {
        return executeTime;
    }

    public void setExecuteTime(Date executeTime) {
        this.executeTime = executeTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<MiniCustomerGroupMember> getAssignMembers() {
        return assignMembers;
    }

    public void setAssignMembers(List<MiniCustomerGroupMember> assignMembers) {
        this.assignMembers = assignMembers;
    }

    public boolean isStar() {
        return star;
    }

    public void setStar(boolean star) {
        this.star = star;
    }

    public List<Integer> getTaskAssignMids() {
        return taskAssignMids;
    }

    public void setTaskAssignMids(List<Integer> taskAssignMids) {
        this.taskAssignMids = taskAssignMids;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public int getTodoGroupId() {
        return todoGroupId;
    }

    public void setTodoGroupId(int todoGroupId) {
        this.todoGroupId = todoGroupId;
    }

}
