package com.alvanex.cse.example;

import com.alvanex.cse.datamodel.SEDependency;
import com.alvanex.cse.datamodel.SETask;

/**
 * In-memory link from pred to succ. It reads the task handler from the project when it is used,
 * so links may be made before the scheduler.
 */
public class MemDependency extends SEDependency {

    public long id;
    public MemTask pred;
    public MemTask succ;
    public short linkType;
    public double amount;
    public short amountType;

    /**
     * Adds the link to both tasks.
     */
    public MemDependency(long id, MemTask pred, MemTask succ, int linkType, double amount, int amountType) {
        super(null);
        this.id = id;
        this.pred = pred;
        this.succ = succ;
        this.linkType = (short) linkType;
        this.amount = amount;
        this.amountType = (short) amountType;
        pred.dependencies.add(this);
        succ.dependencies.add(this);
    }

    public long getId() {
        return id;
    }

    public long getPredTaskId() {
        return pred.id;
    }

    public long getSuccTaskId() {
        return succ.id;
    }

    public double getAmount() {
        return amount;
    }

    public short getAmountType() {
        return amountType;
    }

    public short getLinkType() {
        return linkType;
    }

    public SETask getPredTask() throws Throwable {
        taskHandler = pred.getProject().getTaskHandler();
        return super.getPredTask();
    }

    public SETask getSuccTask() throws Throwable {
        taskHandler = succ.getProject().getTaskHandler();
        return super.getSuccTask();
    }
}
