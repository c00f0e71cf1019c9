/*
 * Ordered steps of photo selection, from download through fine-fix, choosing, matching and payment
 * to completion. Each step carries a rank that is used for comparison and for stepping forward.
 */
package com.selnoto.android.model;

public enum SelectStep {

    Download(0),          // 下载照片
    FineFix(1),           // 精修调整
    Choose(2),            // 选照片
    Match(3),             // 配比例
    Pay(4),               // 付款
    Complete(5);          // 完成


    /**
     * This is the rank that after and before compare; here it matches each constant's declaration
     * order.
     */
    private int value;

    private SelectStep(int value) {
        this.value = value;
    }

    public boolean after(SelectStep step){
        return value>step.value;
    }

    public boolean before(SelectStep step){
        return value<step.value;
    }

    public static SelectStep firstStep() {
        return SelectStep.Download;
    }

    /**
     * Pay and Complete both reach the default branch, so Complete is a fixed point. For example,
     * Match.next() gives Pay, Pay.next() gives Complete, and Complete.next() gives Complete again.
     */
    public SelectStep next() {
        switch (this) {
            case Download:
                return FineFix;
            case FineFix:
                return Choose;
            case Choose:
                return Match;
            case Match:
                return Pay;
            default:
                return Complete;
        }
    }
}
