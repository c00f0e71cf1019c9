/*
 * Describes one step of a Flow: its name, its title, its owning flow, an Action run with a
 * FlowContext, a Resolver that maps a parameter to a value, and a free-form tag. Setters return
 * the step so calls can be chained.
 */
package com.selnoto.android.component;

public class FlowStep {

  private String name;
  private String title;
  private Flow flow;
  private FlowStep.Action action;
  private FlowStep.Resolver resolver;
  private Object tag;

  public FlowStep setName(String name) {
    this.name = name;
    return this;
  }

  public FlowStep setTitle(String title) {
    this.title = title;
    return this;
  }

  public FlowStep setFlow(Flow flow) {
    this.flow = flow;
    return this;
  }

  public FlowStep setAction(FlowStep.Action action) {
    this.action = action;
    return this;
  }

  public FlowStep setResolver(FlowStep.Resolver resolver) {
    this.resolver = resolver;
    return this;
  }

  public FlowStep setTag(Object tag) {
    this.tag = tag;
    return this;
  }

  public String getName() {
    return name;
  }

  public String getTitle() {
    return title;
  }

  public Flow getFlow() {
    return flow;
  }

  /**
   * Makes the same assignment as setFlow but returns nothing; Flow.setSteps uses it to attach each
   * step to its flow.
   */
  public void setFlowSilently(Flow flow) {
    this.flow = flow;
  }

  public FlowStep.Action getAction() {
    return action;
  }

  public FlowStep.Resolver getResolver() {
    return resolver;
  }

  public Object getTag() {
    return tag;
  }

  public interface Action {
    void run(FlowContext flowContext, FlowStep step);
  }

  public interface Resolver {
    Object resolve(Object param, FlowStep step);
  }

}
