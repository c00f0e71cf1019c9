/*
 * Runs a scripted wedding-planning chat as a graph of Flow objects, each showing a prompt and a
 * set of FlowStep options. An option's action usually records itself with setStep and then moves
 * on with setFlow, and its resolver updates one state object for the chosen branch: a HashMap for
 * the photo and trip branches, a MiniHotelConsultOrder for hotels, and a FilterState for wedding
 * services. Some flows get their options from the server inside a predicate, and then rebuild and
 * jump to themselves once the response arrives. Every request is wrapped in goBack before it is
 * sent and goNext in each callback, and a failure installs a cancel listener that repeats the same
 * call. Each branch ends by opening hotel search, opening the mall with a filter, sending a
 * consult order, or handing the collected params to the context.
 */
package com.selnoto.android.common.config;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.IntentNavigator;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.common.http.StringCallback;
import com.selnoto.android.component.Flow;
import com.selnoto.android.component.FlowContext;
import com.selnoto.android.component.FlowStep;
import com.selnoto.android.model.MiniHotelParam;
import com.selnoto.android.ui.mall.MallMainActivity;
import com.selnoto.android.util.CityManager;
import com.selnoto.android.widget.dialog.PhotographyFilterDialog;
import com.selnoto.common.mini.domain.MiniCity;
import com.selnoto.common.mini.domain.MiniCustomer;
import com.selnoto.common.mini.domain.MiniHotelConsultOrder;
import com.selnoto.common.mini.domain.MiniMallService;
import com.selnoto.common.mini.domain.MiniPhotoConsultOrder;
import com.selnoto.common.mini.domain.MiniServicePredefineOption;

import okhttp3.Call;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Anonymous callbacks in the field initializers read sibling fields such as serviceQuestion or
 * tableCountQuestion only when they run, not when they are built, so a field declared later is
 * already assigned by then; reading one directly in an initializer would instead see null.
 */
public class StewardQuestionFlow {

    /**
     * Opening prompt with no option steps; its callback moves the conversation to the wedding-date
     * question.
     */
    private final Flow introQuestion = new Flow()
            .setName("主人，终于等到您，我是您的专属结婚管家喵小喵。")
            .setTitle("•	60秒GET您的需求\n•	多个方案供您选择\n•	一对一全程免费推荐")
            .setCallback(new Flow.Callback() {
                @Override
                public void invoke(FlowContext flowContext) {
                    // Reads the field when the callback runs, so after saveWeddingDate replaces
                    // weddingDateQuestion this forwards to the replacement rather than the flow
                    // built at construction.
                    flowContext.setFlow(weddingDateQuestion);
                }
            });
    /**
     * Not final because saveWeddingDate reassigns it. At construction a logged-in user who already
     * has a wedding date gets the countdown view from createWeddingDateQuestion; anyone else gets
     * a two-option question to set the date now or skip.
     */
    private Flow weddingDateQuestion = DalneLixApplicationLike.isLogin() && DalneLixApplicationLike.user.getWeddingDate() != null ?
            createWeddingDateQuestion() : new Flow().setName("主人，您的婚期是什么时候呢？").setMode(2).setSteps(
            new FlowStep().setName("点此设置").setAction(new FlowStep.Action() {
                @Override
                public void run(final FlowContext flowContext, FlowStep currentStep) {
                    // The picker is not opened directly: it waits until the context fires its
                    // finish listener, and this action neither records the step nor changes the
                    // flow itself.
                    flowContext.setOnFinishListener(new FlowContext.OnFinishListener() {
                        @Override
                        public void onFinish() {
                            showDatePicker(flowContext.getContext(), new DateCallback() {
                                @Override
                                public void onDateSelected(Date date) {
                                    // The same save path is used by the countdown view's change
                                    // link in buildWeddingDateView.
                                    saveWeddingDate(date, flowContext);
                                }
                            });
                        }
                    });
                }
            }),
            new FlowStep().setName("还没定下").setTitle("还没确定日期").setAction(new FlowStep.Action() {
                @Override
                public void run(FlowContext flowContext, FlowStep currentStep) {
                    // Records the tapped step before switching flows; most option actions in this
                    // class keep this order of setStep then setFlow.
                    flowContext.setStep(currentStep);
                    flowContext.setFlow(serviceQuestion);
                }
            })
    );
    /**
     * Branch point of the conversation. The four resolvers each create a new state object, and
     * later resolvers and predicates cast to that same type, so the object type also tells later
     * code which branch is active.
     */
    private final Flow serviceQuestion = new Flow()
            .setName("主人好~我是结婚管家小喵，请问你想了解哪方面的服务呢？")
            .setMode(2).setSteps(
                    new FlowStep().setName("婚纱摄影").setTitle("我最想了解%s啦！").setAction(new FlowStep.Action() {
                        @Override
                        public void run(FlowContext flowContext, FlowStep currentStep) {
                            flowContext.setStep(currentStep);
                            flowContext.setFlow(budgetQuestion);
                        }
                    }).setResolver(new FlowStep.Resolver() {
                        @Override
                        public Object resolve(Object data, FlowStep currentStep) {
                            // A HashMap is required because serviceMatchQuestion casts this state
                            // to HashMap. The "type" entry is read there to pick the reply text
                            // and is then removed before the map is passed on.
                            Map<String, String> params = new HashMap<>();
                            params.put("数据来源", "结婚管家-婚纱摄影");
                            params.put("type", "photo");
                            return params;
                        }
                    }),
                    new FlowStep().setName("婚宴酒店").setAction(new FlowStep.Action() {
                        @Override
                        public void run(FlowContext flowContext, FlowStep currentStep) {
                            flowContext.setStep(currentStep);
                            flowContext.setFlow(cityQuestion);
                        }
                    }).setResolver(new FlowStep.Resolver() {
                        @Override
                        public Object resolve(Object data, FlowStep currentStep) {
                            // Starts the hotel consult order used by the whole hotel branch; the
                            // customer id is set only when a user is logged in, so it stays unset
                            // for guests.
                            MiniHotelConsultOrder order = new MiniHotelConsultOrder();
                            order.setEntrance("结婚管家");
                            order.setSource("Android");
                            if (DalneLixApplicationLike.isLogin()) {
                                order.setCid(DalneLixApplicationLike.user.getId());
                            }
                            return order;
                        }
                    }),
                    new FlowStep().setName("全球旅拍").setAction(new FlowStep.Action() {
                        @Override
                        public void run(FlowContext flowContext, FlowStep currentStep) {
                            flowContext.setStep(currentStep);
                            flowContext.setFlow(tripDestinationQuestion);
                        }
                    }).setResolver(new FlowStep.Resolver() {
                        @Override
                        public Object resolve(Object data, FlowStep currentStep) {
                            Map<String, String> params = new HashMap<>();
                            params.put("数据来源", "结婚管家-全球旅拍");
                            params.put("type", "trip");
                            return params;
                        }
                    }),
                    new FlowStep().setName("婚礼服务").setAction(new FlowStep.Action() {
                        @Override
                        public void run(FlowContext flowContext, FlowStep currentStep) {
                            flowContext.setStep(currentStep);
                            flowContext.setFlow(weddingServiceQuestion);
                        }
                    }).setResolver(new FlowStep.Resolver() {
                        @Override
                        public Object resolve(Object data, FlowStep currentStep) {
                            // The wedding-service branch begins with an empty filter state, which
                            // weddingServiceQuestion fills with a theme type and
                            // serviceBudgetQuestion fills with a price range.
                            return new PhotographyFilterDialog.FilterState();
                        }
                    })
            );
    /**
     * randomGreeting is called once when this field is initialised, so the prefix stays the same
     * for the life of this instance rather than changing each time the question is shown.
     */
    private final Flow budgetQuestion = new Flow().setName(randomGreeting() + "那主人最心仪的价位呢？")
            .setMode(2).setSteps(
                    new FlowStep().setName("还没定下").setTitle("还没定下。").setAction(new FlowStep.Action() {
                        @Override
                        public void run(FlowContext flowContext, FlowStep currentStep) {
                            flowContext.setStep(currentStep);
                            flowContext.setFlow(styleQuestion);
                        }
                    }).setResolver(new FlowStep.Resolver() {
                        @Override
                        public Object resolve(Object data, FlowStep currentStep) {
                            // Stores the tapped option's label text, for example "4000-6000",
                            // under the budget key, not a number.
                            Map<String, String> params = (Map<String, String>) data;
                            params.put("摄影预算", currentStep.getName());
                            return params;
                        }
                    }),
                    new FlowStep().setName("4000以下").setTitle("我要选%s！"),
                    new FlowStep().setName("4000-6000"),
                    new FlowStep().setName("6000-8000"),
                    new FlowStep().setName("8000以上")
            );
    /**
     * The reaction prefix is picked once at construction, in the same way as the greeting in
     * budgetQuestion.
     */
    private final Flow styleQuestion = new Flow().setName(randomStyleReaction() + "那主人喜欢哪种摄影风格？")
            .setMode(2).setSteps(
                    new FlowStep().setName("还没想好").setTitle("我还没想好呢。").setAction(new FlowStep.Action() {
                        @Override
                        public void run(FlowContext flowContext, FlowStep currentStep) {
                            flowContext.setStep(currentStep);
                            flowContext.setFlow(serviceMatchQuestion);
                        }
                    }).setResolver(new FlowStep.Resolver() {
                        @Override
                        public Object resolve(Object data, FlowStep currentStep) {
                            // Adds the style label to the same map that already holds the budget,
                            // so both answers reach serviceMatchQuestion together.
                            Map<String, String> params = (Map<String, String>) data;
                            params.put("摄影风格", currentStep.getName());
                            return params;
                        }
                    }),
                    new FlowStep().setName("森林系").setTitle("我喜欢%s！"),
                    new FlowStep().setName("复古系"),
                    new FlowStep().setName("韩系"),
                    new FlowStep().setName("欧式"),
                    new FlowStep().setName("画意"),
                    new FlowStep().setName("清新学院"),
                    new FlowStep().setName("中国风"),
                    new FlowStep().setName("城市旅拍")
            );
    /**
     * Has no fixed steps: the predicate starts loadCityChoices and returns false, and the success
     * callback later sets the steps and jumps back to this flow.
     */
    private final Flow cityQuestion = new Flow().setName(randomGreeting() + "主人在哪个城市举办婚礼呢？").setMode(2).setPredicate(new Flow.Predicate() {
        @Override
        public boolean test(FlowContext flowContext) {
            loadCityChoices(flowContext, cityQuestion);
            return false;
        }
    });
    private final Flow districtQuestion = new Flow().setName("主人打算在哪个区设宴？")
            .setMode(2)
            .setPredicate(new Flow.Predicate() {
                @Override
                public boolean test(FlowContext flowContext) {
                    // Looks up the step recorded for cityQuestion, so a city must have been chosen
                    // first; its name both fills the prompt, for example "主人打算在<city>的哪个区设宴？", and
                    // becomes the hotelCity query value.
                    FlowStep step = flowContext.findStep(cityQuestion);
                    districtQuestion.setName(String.format("主人打算在%s的哪个区设宴？", step.getName()));
                    loadDistrictChoices(flowContext, districtQuestion, step.getName());
                    return false;
                }
            });
    /**
     * Hotel-type choice. "还没定下" passes the order through unchanged, so chosenGoodDay stays null
     * and toHotelParam sets no type flag.
     */
    private final Flow hotelTypeQuestion = new Flow().setName("下面的酒店类型，主人需要哪种？")
            .setMode(2).setSteps(
                    new FlowStep().setName("还没定下").setTitle("都看看。").setAction(new FlowStep.Action() {
                        @Override
                        public void run(FlowContext flowContext, FlowStep currentStep) {
                            flowContext.setStep(currentStep);
                            flowContext.setFlow(tableCountQuestion);
                        }
                    }).setResolver(new IdentityResultHandler()),
                    new FlowStep().setName("四五星级").setTitle("%s。").setResolver(new FlowStep.Resolver() {
                        @Override
                        public Object resolve(Object data, FlowStep currentStep) {
                            // The hotel-type label is stored in chosenGoodDay; toHotelParam later
                            // switches on exactly these four labels to set the matching search
                            // flag.
                            MiniHotelConsultOrder order = (MiniHotelConsultOrder) data;
                            order.setChosenGoodDay(currentStep.getName());
                            return order;
                        }
                    }),
                    new FlowStep().setName("特色酒店"),
                    new FlowStep().setName("西餐场地"),
                    new FlowStep().setName("户外场地")
            );
    /**
     * Table-count options map to integer ranges on the order; "还没定下" leaves both bounds at
     * whatever the order already holds.
     */
    private final Flow tableCountQuestion = new Flow().setName("主人打算摆多少桌呢？").setMode(2).setSteps(
            new FlowStep().setName("还没定下").setTitle("我也不知道，先看看。").setAction(new FlowStep.Action() {
                @Override
                public void run(FlowContext flowContext, FlowStep currentStep) {
                    flowContext.setStep(currentStep);
                    flowContext.setFlow(hotelBudgetQuestion);
                }
            }).setResolver(new IdentityResultHandler()),
            new FlowStep().setName("10桌以下").setTitle("目测需要%s。").setResolver(new FlowStep.Resolver() {
                @Override
                public Object resolve(Object data, FlowStep currentStep) {
                    MiniHotelConsultOrder order = (MiniHotelConsultOrder) data;
                    // "10桌以下" becomes the range 0 to 10; toHotelParam copies a range when either
                    // bound is nonzero, so this one is kept.
                    order.setMinTableCount(0);
                    order.setMaxTableCount(10);
                    return order;
                }
            }),
            new FlowStep().setName("10-20桌 ").setResolver(new FlowStep.Resolver() {
                @Override
                public Object resolve(Object data, FlowStep currentStep) {
                    MiniHotelConsultOrder order = (MiniHotelConsultOrder) data;
                    order.setMinTableCount(10);
                    order.setMaxTableCount(20);
                    return order;
                }
            }),
            new FlowStep().setName("20-30桌 ").setResolver(new FlowStep.Resolver() {
                @Override
                public Object resolve(Object data, FlowStep currentStep) {
                    MiniHotelConsultOrder order = (MiniHotelConsultOrder) data;
                    order.setMinTableCount(20);
                    order.setMaxTableCount(30);
                    return order;
                }
            }),
            new FlowStep().setName("30-40桌").setResolver(new FlowStep.Resolver() {
                @Override
                public Object resolve(Object data, FlowStep currentStep) {
                    MiniHotelConsultOrder order = (MiniHotelConsultOrder) data;
                    order.setMinTableCount(30);
                    order.setMaxTableCount(40);
                    return order;
                }
            }),
            new FlowStep().setName("40桌以上").setResolver(new FlowStep.Resolver() {
                @Override
                public Object resolve(Object data, FlowStep currentStep) {
                    MiniHotelConsultOrder order = (MiniHotelConsultOrder) data;
                    order.setMinTableCount(40);
                    // Integer.MAX_VALUE serves as an open upper bound, so "40桌以上" means 40 or more
                    // tables.
                    order.setMaxTableCount(Integer.MAX_VALUE);
                    return order;
                }
            })
    );
    /**
     * Per-table budget options. The skip option also decides where the hotel branch ends, and the
     * priced options write min and max price per table.
     */
    private final Flow hotelBudgetQuestion = new Flow().setName("你每桌婚宴的预算是多少钱？").setMode(2).setSteps(
            new FlowStep().setName("还没定下").setTitle("还没定下。").setAction(new FlowStep.Action() {
                @Override
                public void run(FlowContext flowContext, FlowStep currentStep) {
                    flowContext.setStep(currentStep);
                    // The order is read after setStep; an interestedHotelId4 of -2, set by
                    // buildCityOption for a city whose hotel business is not direct, routes to
                    // visitHotelQuestion, and any other value routes to serviceMatchQuestion.
                    MiniHotelConsultOrder order = (MiniHotelConsultOrder) flowContext.getTag();
                    if (order.getInterestedHotelId4() == -2) {
                        flowContext.setFlow(visitHotelQuestion);
                    } else {
                        flowContext.setFlow(serviceMatchQuestion);
                    }
                }
            }).setResolver(new IdentityResultHandler()),
            new FlowStep().setName("2000以下").setTitle("每桌%s。").setResolver(new FlowStep.Resolver() {
                @Override
                public Object resolve(Object data, FlowStep currentStep) {
                    MiniHotelConsultOrder order = (MiniHotelConsultOrder) data;
                    // "2000以下" gives 0 to 2000; the remaining options follow the same pattern, and
                    // "5000以上" uses Integer.MAX_VALUE as its upper bound.
                    order.setMinPricePerTable(0);
                    order.setMaxPricePerTable(2000);
                    return order;
                }
            }),
            new FlowStep().setName("2000-3000").setResolver(new FlowStep.Resolver() {
                @Override
                public Object resolve(Object data, FlowStep currentStep) {
                    MiniHotelConsultOrder order = (MiniHotelConsultOrder) data;
                    order.setMinPricePerTable(2000);
                    order.setMaxPricePerTable(3000);
                    return order;
                }
            }),
            new FlowStep().setName("3000-4000").setResolver(new FlowStep.Resolver() {
                @Override
                public Object resolve(Object data, FlowStep currentStep) {
                    MiniHotelConsultOrder order = (MiniHotelConsultOrder) data;
                    order.setMinPricePerTable(3000);
                    order.setMaxPricePerTable(4000);
                    return order;
                }
            }),
            new FlowStep().setName("4000-5000").setResolver(new FlowStep.Resolver() {
                @Override
                public Object resolve(Object data, FlowStep currentStep) {
                    MiniHotelConsultOrder order = (MiniHotelConsultOrder) data;
                    order.setMinPricePerTable(4000);
                    order.setMaxPricePerTable(5000);
                    return order;
                }
            }),
            new FlowStep().setName("5000以上").setResolver(new FlowStep.Resolver() {
                @Override
                public Object resolve(Object data, FlowStep currentStep) {
                    MiniHotelConsultOrder order = (MiniHotelConsultOrder) data;
                    order.setMinPricePerTable(5000);
                    order.setMaxPricePerTable(Integer.MAX_VALUE);
                    return order;
                }
            })
    );
    /**
     * Steps come from the server: the predicate starts loadTripDestinations and returns false, and
     * the success callback fills the steps and jumps here.
     */
    private final Flow tripDestinationQuestion = new Flow().setName("主人您可挑选一个旅行圣地来开启爱的旅程。").setMode(2)
            .setPredicate(new Flow.Predicate() {
                @Override
                public boolean test(FlowContext flowContext) {
                    loadTripDestinations(flowContext);
                    return false;
                }
            });
    /**
     * Trip budget question; as in budgetQuestion, only the first step sets an action and resolver,
     * and the chosen label goes into the trip map.
     */
    private final Flow tripBudgetQuestion = new Flow().setName("那主人最心仪的价位呢？").setMode(2).setSteps(
            new FlowStep().setName("还没定下").setTitle("还没定下。").setAction(new FlowStep.Action() {
                @Override
                public void run(FlowContext flowContext, FlowStep currentStep) {
                    flowContext.setStep(currentStep);
                    flowContext.setFlow(serviceMatchQuestion);
                }
            }).setResolver(new FlowStep.Resolver() {
                @Override
                public Object resolve(Object data, FlowStep currentStep) {
                    // Adds the budget label next to the destination that loadTripDestinations'
                    // resolver stored, and then control goes to serviceMatchQuestion.
                    Map<String, String> params = (Map<String, String>) data;
                    params.put("旅拍预算", currentStep.getName());
                    return params;
                }
            }),
            new FlowStep().setName("4000以下").setTitle("我要选%s！"),
            new FlowStep().setName("4000-6000"),
            new FlowStep().setName("6000-8000"),
            new FlowStep().setName("8000以上")
    );
    /**
     * Each option carries its ServiceCategory as a tag; the first option's resolver reads that tag
     * from currentStep, so the tag is the only thing that differs between the four choices.
     */
    private final Flow weddingServiceQuestion = new Flow().setName("我们提供如下四种婚礼服务。").setMode(2).setSteps(
            new FlowStep().setName("婚礼摄影").setTitle("我想了解一下%s。").setTag(MiniMallService.ServiceCategory.FollowShoot).setAction(new FlowStep.Action() {
                @Override
                public void run(FlowContext flowContext, FlowStep currentStep) {
                    flowContext.setStep(currentStep);
                    flowContext.setFlow(serviceBudgetQuestion);
                }
            }).setResolver(new FlowStep.Resolver() {
                @Override
                public Object resolve(Object data, FlowStep currentStep) {
                    PhotographyFilterDialog.FilterState state = (PhotographyFilterDialog.FilterState) data;
                    // A fresh MiniServicePredefineOption holds only the category at this point;
                    // serviceDetailQuestion and the mall link later read the category back from
                    // themeType.
                    state.themeType = new MiniServicePredefineOption();
                    state.themeType.setServiceCategory((MiniMallService.ServiceCategory) currentStep.getTag());
                    return state;
                }
            }),
            new FlowStep().setName("婚礼摄像").setTag(MiniMallService.ServiceCategory.Video),
            new FlowStep().setName("主持司仪").setTag(MiniMallService.ServiceCategory.Host),
            new FlowStep().setName("化妆造型").setTag(MiniMallService.ServiceCategory.MakeupModelling)
    );
    private final Flow serviceTypeQuestion = new Flow().setName("主人打算需要什么类型的摄影服务？").setMode(2)
            .setPredicate(new Flow.Predicate() {
                @Override
                public boolean test(FlowContext flowContext) {
                    // Needs a step already recorded for weddingServiceQuestion, and reads the
                    // category from that step's tag.
                    FlowStep step = flowContext.findStep(weddingServiceQuestion);
                    MiniMallService.ServiceCategory category = (MiniMallService.ServiceCategory) step.getTag();
                    // Only the Host category changes the prompt, to ask about the hosting
                    // language; the rename is made on this shared Flow instance.
                    if (category == MiniMallService.ServiceCategory.Host) {
                        serviceTypeQuestion.setName("你希望以哪种语言来主持？");
                    }
                    // The category is sent to the server, and the returned options become this
                    // flow's steps in loadServiceOptions.
                    loadServiceOptions(flowContext, category);
                    return false;
                }
            });
    /**
     * Each price option replaces state.priceRange with a new range; the first option's action
     * leads to serviceDetailQuestion.
     */
    private final Flow serviceBudgetQuestion = new Flow().setName("主人的预算是多少呢？").setMode(2).setSteps(
            new FlowStep().setName("1000以下").setTitle("%s。").setAction(new FlowStep.Action() {
                @Override
                public void run(FlowContext flowContext, FlowStep currentStep) {
                    flowContext.setStep(currentStep);
                    flowContext.setFlow(serviceDetailQuestion);
                }
            }).setResolver(new FlowStep.Resolver() {
                @Override
                public Object resolve(Object data, FlowStep currentStep) {
                    PhotographyFilterDialog.FilterState state = (PhotographyFilterDialog.FilterState) data;
                    // PriceRange(0, 1000) matches the "1000以下" label; "5000以上" later uses
                    // Integer.MAX_VALUE as an open upper bound.
                    state.priceRange = new PhotographyFilterDialog.PriceRange(0, 1000);
                    return state;
                }
            }),
            new FlowStep().setName("1000-2000").setResolver(new FlowStep.Resolver() {
                @Override
                public Object resolve(Object data, FlowStep currentStep) {
                    PhotographyFilterDialog.FilterState state = (PhotographyFilterDialog.FilterState) data;
                    state.priceRange = new PhotographyFilterDialog.PriceRange(1000, 2000);
                    return state;
                }
            }),
            new FlowStep().setName("2000-3000").setResolver(new FlowStep.Resolver() {
                @Override
                public Object resolve(Object data, FlowStep currentStep) {
                    PhotographyFilterDialog.FilterState state = (PhotographyFilterDialog.FilterState) data;
                    state.priceRange = new PhotographyFilterDialog.PriceRange(2000, 3000);
                    return state;
                }
            }),
            new FlowStep().setName("3000-5000").setResolver(new FlowStep.Resolver() {
                @Override
                public Object resolve(Object data, FlowStep currentStep) {
                    PhotographyFilterDialog.FilterState state = (PhotographyFilterDialog.FilterState) data;
                    state.priceRange = new PhotographyFilterDialog.PriceRange(3000, 5000);
                    return state;
                }
            }),
            new FlowStep().setName("5000以上").setResolver(new FlowStep.Resolver() {
                @Override
                public Object resolve(Object data, FlowStep currentStep) {
                    PhotographyFilterDialog.FilterState state = (PhotographyFilterDialog.FilterState) data;
                    state.priceRange = new PhotographyFilterDialog.PriceRange(5000, Integer.MAX_VALUE);
                    return state;
                }
            })
    );
    /**
     * Summary step for the photo, trip and hotel branches. The predicate changes only the prompt
     * and returns true, and the single option decides the next step when the context finishes.
     */
    private final Flow serviceMatchQuestion = new Flow().setName("主人的需求小喵已了解，马上为你挑选合适的服务。")
            .setMode(2)
            .setPredicate(new Flow.Predicate() {
                @Override
                public boolean test(FlowContext flowContext) {
                    // A Map tag means the photo or trip branch, told apart by its "type" entry
                    // ("trip" or "photo"); any other tag is treated as the hotel branch.
                    Object data = flowContext.getTag();
                    if (data instanceof Map) {
                        String type = ((Map<String, String>) data).get("type");
                        if (type.equals("trip")) {
                            serviceMatchQuestion.setName("主人的需求小喵已了解，马上为你挑选合适的全球旅拍服务。");
                        } else {
                            serviceMatchQuestion.setName("主人的需求小喵已了解，马上为你挑选合适的婚纱摄影服务。");
                        }
                    } else {
                        serviceMatchQuestion.setName("主人的需求小喵已了解，马上为你挑选合适的婚宴酒店服务。");
                    }
                    return true;
                }
            })
            .setSteps(
                    new FlowStep().setName("了解合适我的服务").setTitle("我要了解合适我的服务。").setAction(new FlowStep.Action() {
                        @Override
                        public void run(FlowContext flowContext, final FlowStep currentStep) {
                            // The work is deferred to the context's finish listener, so nothing
                            // happens on tap beyond registering it.
                            flowContext.setOnFinishListener(new FlowContext.OnFinishListener() {
                                @Override
                                public void onFinish() {
                                    Object data = flowContext.getTag();
                                    if (data instanceof Map) {
                                        // The cast relies on serviceQuestion's resolvers having
                                        // created a HashMap.
                                        HashMap<String, String> params = (HashMap<String, String>) data;
                                        // The map is handed over first, and its "type" entry is
                                        // then removed from that same map object.
                                        flowContext.setParams(params);
                                        String type = params.get("type");
                                        // result is not used
                                        type.equals("trip");
                                        params.remove("type");
                                    } else {
                                        // Hotel orders instead continue to waitReplyQuestion,
                                        // where the consult is sent once the context finishes.
                                        flowContext.setStep(currentStep);
                                        flowContext.setFlow(waitReplyQuestion);
                                    }
                                }
                            });
                        }
                    })
            );
    /**
     * Final hotel prompt. For an order whose interestedHotelId4 is not -2, the predicate registers
     * a finish listener that sends the order; it always returns false.
     */
    private final Flow waitReplyQuestion = new Flow().setName("稍等哦~小喵需要一点时间为你挑选合适的服务，但我们保证会在24小时内给你致电回复（节假日顺延）。么么哒~").setMode(2).setPredicate(new Flow.Predicate() {
        @Override
        public boolean test(FlowContext flowContext) {
            Object data = flowContext.getTag();
            if (data instanceof MiniHotelConsultOrder) {
                final MiniHotelConsultOrder order = (MiniHotelConsultOrder) data;
                // Orders marked -2 are not sent here; they reach visitHotelQuestion instead
                // through hotelBudgetQuestion.
                if (order.getInterestedHotelId4() != -2) {
                    flowContext.setOnFinishListener(new FlowContext.OnFinishListener() {
                        @Override
                        public void onFinish() {
                            submitHotelConsult(flowContext, order);
                        }
                    });
                }
            }
            return false;
        }
    });
    /**
     * Ending for hotel orders marked -2: tapping sets the app's current city from the order and
     * opens hotel search with filters built by toHotelParam.
     */
    private final Flow visitHotelQuestion = new Flow().setName("主人的需求小喵已了解，马上为你挑选合适的婚宴酒店服务。").setMode(2).setSteps(
            new FlowStep().setName("马上去看看").setAction(new FlowStep.Action() {
                @Override
                public void run(FlowContext flowContext, FlowStep currentStep) {
                    MiniHotelConsultOrder order = (MiniHotelConsultOrder) flowContext.getTag();
                    // The city is set before the search opens, so the search sees the city chosen
                    // in the chat rather than the one in use before.
                    CityManager.setCityByName(flowContext.getContext(), order.getChosenCity());
                    IntentNavigator.openHotelSearch(flowContext.getContext(), toHotelParam(order));
                }
            })
    );
    private final Flow serviceDetailQuestion = new Flow().setName("主人的需求小喵已了解，马上为你挑选合适的服务。")
            .setMode(2)
            .setPredicate(new Flow.Predicate() {
                @Override
                public boolean test(FlowContext flowContext) {
                    // Assumes the FilterState already carries a themeType with a category, as
                    // set in weddingServiceQuestion.
                    PhotographyFilterDialog.FilterState state = (PhotographyFilterDialog.FilterState) flowContext.getTag();
                    // Adds the category's display name to the prompt, for example
                    // "...合适的<category>服务。".
                    serviceDetailQuestion.setName(String.format("主人的需求小喵已了解，马上为你挑选合适的%s服务。", state.themeType.getServiceCategory().getName()));
                    return true;
                }
            })
            .setSteps(
                    new FlowStep().setName("马上去看看").setAction(new FlowStep.Action() {
                        @Override
                        public void run(FlowContext flowContext, FlowStep currentStep) {
                            PhotographyFilterDialog.FilterState state = (PhotographyFilterDialog.FilterState) flowContext.getTag();
                            // Opens the mall with the category taken from the filter state and the
                            // whole state, including the price range, as the filter.
                            MallMainActivity.openWithFilter(flowContext.getContext(), state.themeType.getServiceCategory(), state);
                        }
                    })
            );

    /**
     * Public entry point into the conversation; returns the service-choice flow built for this
     * instance.
     */
    public Flow getServiceQuestion() {
        return serviceQuestion;
    }

    /**
     * Builds the countdown variant of the date question: a custom view in place of option steps,
     * and a callback that moves on to serviceQuestion.
     */
    private Flow createWeddingDateQuestion() {
        return new Flow().setViewProvider(new Flow.ViewProvider() {
            @Override
            public View createView(FlowContext flowContext) {
                // Reads the user's wedding date each time the view is created, so it shows the
                // most recently saved date.
                return buildWeddingDateView(flowContext, DalneLixApplicationLike.user.getWeddingDate());
            }
        }).setCallback(new Flow.Callback() {
            @Override
            public void invoke(FlowContext flowContext) {
                flowContext.setFlow(serviceQuestion);
            }
        });
    }

    /**
     * Math.random() is in [0, 1), so the cast of the value times 3 yields 0, 1 or 2, and the
     * default branch is never taken.
     */
    private String randomGreeting() {
        switch ((int) (Math.random() * 3)) {
            case 0:
                return "好哒！小喵记下啦！";
            case 1:
                return "主人么么哒！";
            case 2:
                return "OK！喵喵知道啦！";
            default:
                return "";
        }
    }

    private String randomStyleReaction() {
        // Same scheme as randomGreeting with five phrases: values 0 to 4.
        switch ((int) (Math.random() * 5)) {
            case 0:
                return "哎哟，不错哦！";
            case 1:
                return "啊哈~";
            case 2:
                return "小喵也喜欢！";
            case 3:
                return "Bingo!";
            case 4:
                return "Get!";
            default:
                return "";
        }
    }

    /**
     * Builds the countdown view. The date must not be null, because its time is read straight
     * away; callers pass the logged-in user's saved wedding date.
     */
    private View buildWeddingDateView(final FlowContext flowContext, Date date) {
        final Context context = flowContext.getContext();
        // Inflated without a parent, so the flow that receives the view decides where it is
        // attached.
        View view = LayoutInflater.from(context).inflate(R.layout.steward_question_wedding_date, null);
        TextView dateText = (TextView) view.findViewById(R.id.steward_question_wedding_date_title);
        TextView wrongText = (TextView) view.findViewById(R.id.steward_question_wedding_date_wrong);
        String content;
        // Whole minutes from now to the wedding date; integer division truncates toward zero, so a
        // date less than a minute ahead gives 0 and takes the congratulation branch.
        long minutesDiff = (date.getTime() - new Date().getTime()) / (60 * 1000);
        Spannable contentSpanned;
        if (minutesDiff > 0) {
            // Example: 1590 minutes ahead gives days 1590 / 1440 = 1, hours (1590 / 60) % 24 = 26
            // % 24 = 2, and minutes 1590 - 1440 - 120 = 30, shown as 1天2小时30分钟.
            int days = (int) (minutesDiff / (24 * 60));
            int hours = (int) (minutesDiff / 60 % 24);
            int minutes = (int) (minutesDiff - days * 24 * 60 - hours * 60);
            content = String.format("主人，您的婚期是%1$tY-%1$tm-%1$td\n还剩下 %2$d天%3$d小时%4$d分钟！",
                    date, days, hours, minutes);
            contentSpanned = new SpannableString(content);
        } else {
            content = String.format("主人，您的婚期是%1$tY-%1$tm-%1$td\n新婚快乐，祝百年好合！",
                    date);
            contentSpanned = new SpannableString(content);
        }
        // Both templates start with the same eight characters before the date, and the date prints
        // as yyyy-mm-dd in ten characters, so characters 8 to 17 are exactly the date; changing
        // the template prefix would shift this span.
        contentSpanned.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_main_color)), 8, 18, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        dateText.setText(contentSpanned);
        // The change link opens the same picker and save path as the "点此设置" option in
        // weddingDateQuestion.
        wrongText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(context, new DateCallback() {
                    @Override
                    public void onDateSelected(Date date) {
                        saveWeddingDate(date, flowContext);
                    }
                });
            }
        });
        return view;
    }

    /**
     * Shows a date picker that starts on today's date and reports the chosen day through the
     * callback only when the "完成" button is pressed.
     */
    private void showDatePicker(final Context context, final DateCallback callback) {
        Calendar cal = Calendar.getInstance();
        // The listener passed to the constructor is null; the picked values are read in the custom
        // positive button below instead.
        final DatePickerDialog datePickerDialog = new DatePickerDialog(context, null,
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DatePicker datePicker = datePickerDialog.getDatePicker();
                int year = datePicker.getYear(), month = datePicker.getMonth(), day = datePicker.getDayOfMonth();
                // The deprecated Date constructor takes the year minus 1900 and a zero-based
                // month, which matches DatePicker's zero-based month, and it gives local midnight
                // of the picked day.
                Date date = new Date(year - 1900, month, day);
                callback.onDateSelected(date);
            }
        });
        datePickerDialog.show();
    }

    /**
     * Sends the new wedding date to the server for the logged-in user; when no one is logged in it
     * returns at once, before goBack, so the context is not changed.
     */
    private void saveWeddingDate(final Date weddingDate, final FlowContext flowContext) {
        if (!DalneLixApplicationLike.isLogin()) {
            return;
        }
        // Works on a copy so the global user is replaced only after the server confirms the
        // update.
        final MiniCustomer user = DalneLixApplicationLike.user.clone();
        user.setWeddingDate(weddingDate);
        // The head image name is cleared for the request and restored from the current user on
        // success, so the stored user keeps its image name.
        user.setHeadImageFileName("");
        // Paired with exactly one goNext in each response path below.
        flowContext.goBack();
        HttpClient.getInstance().post(ApiUrls.customerUpdateUrl, user, null,
                new JsonCallback<Boolean>(Boolean.class) {
                    @Override
                    public void onSuccess(Boolean data) {
                        if (data) {
                            user.setHeadImageFileName(DalneLixApplicationLike.user.getHeadImageFileName());
                            DalneLixApplicationLike.user = user;
                            flowContext.goNext();
                            // switchToFlow is given the date flow that was showing, and only after
                            // that is the field replaced with the countdown variant, which setFlow
                            // then shows.
                            flowContext.switchToFlow(weddingDateQuestion);
                            weddingDateQuestion = createWeddingDateQuestion();
                            flowContext.setFlow(weddingDateQuestion);
                        } else {
                            flowContext.goNext();
                            // A false response or a failed request does not retry on its own;
                            // cancelling then calls this method again with the same date.
                            flowContext.setOnCancelListener(new FlowContext.OnCancelListener() {
                                @Override
                                public void onCancel() {
                                    saveWeddingDate(weddingDate, flowContext);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Call call, Exception e) {
                        flowContext.goNext();
                        flowContext.setOnCancelListener(new FlowContext.OnCancelListener() {
                            @Override
                            public void onCancel() {
                                saveWeddingDate(weddingDate, flowContext);
                            }
                        });
                    }
                });
    }

    /**
     * Fills the city question from the server's list of hotel cities. The predicate's goBack is
     * matched by one goNext in each callback path, and empty or failed responses install a cancel
     * listener that reloads.
     */
    private void loadCityChoices(final FlowContext flowContext, final Flow flow) {
        flowContext.goBack();
        HttpClient.getInstance().get(ApiUrls.butlerHotelCityUrl, new ListCallback<MiniCity>(MiniCity.class) {
            @Override
            public void onSuccess(final List<MiniCity> data) {
                if (data == null || data.isEmpty()) {
                    flowContext.goNext();
                    flowContext.setOnCancelListener(new FlowContext.OnCancelListener() {
                        @Override
                        public void onCancel() {
                            loadCityChoices(flowContext, flow);
                        }
                    });
                    return;
                }
                MiniCity chosenCity = CityManager.getCurrentCity();
                FlowStep[] steps;
                // contains relies on MiniCity equality; when the current city is absent or null,
                // the flow gets a single "其他城市" option and an apology text naming the city, or an
                // empty name if there is none.
                if (data.contains(chosenCity)) {
                    flow.setName(randomGreeting() + "主人在哪个城市举办婚礼呢？");
                    steps = new FlowStep[2];
                    // Removing the current city keeps it out of the "其他城市" dialog. Example: list
                    // [A, B, C] with current city B gives the options B and 其他城市, and the dialog
                    // lists A and C.
                    data.remove(chosenCity);
                    steps[0] = buildCityOption(chosenCity, flow);
                } else {
                    flow.setName(String.format("抱歉，主人！当前城市（%s）尚未开通婚宴业务，你可以选择其他已开通婚宴的城市。", chosenCity == null ? "" : chosenCity.getCity()));
                    steps = new FlowStep[1];
                }
                // Fills the last slot of the array, which is index 1 when the current city was
                // found and index 0 otherwise.
                steps[steps.length - 1] = new FlowStep().setFlow(flow).setName("其他城市").setAction(new FlowStep.Action() {
                    @Override
                    public void run(final FlowContext flowContext, FlowStep currentStep) {
                        // The dialog labels come from the mutated list, so their indices line up
                        // with data.get(which) below.
                        String[] arr = new String[data.size()];
                        for (int i = 0; i < data.size(); i++) {
                            arr[i] = data.get(i).getCity();
                        }
                        new AlertDialog.Builder(flowContext.getContext()).setItems(arr, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // A fresh city option is built for the picked city and recorded as
                                // the step, so its resolver writes that city into the order just
                                // as a direct tap would.
                                flowContext.setStep(buildCityOption(data.get(which), flow));
                                flowContext.setFlow(tableCountQuestion);
                            }
                        }).show();
                    }
                });
                // The steps are set before goNext and jumpToFlow, so the flow is complete when it
                // is shown again.
                flow.setSteps(steps);
                flowContext.goNext();
                flowContext.jumpToFlow(flow);
            }

            @Override
            public void onFailure(Call call, Exception e) {
                flowContext.goNext();
                flowContext.setOnCancelListener(new FlowContext.OnCancelListener() {
                    @Override
                    public void onCancel() {
                        loadCityChoices(flowContext, flow);
                    }
                });
            }
        });
    }

    /**
     * Builds one city option. Its resolver records the city name and, for cities whose hotel
     * business is not direct, sets interestedHotelId4 to -2, which later steers the branch to
     * visitHotelQuestion and skips sending the consult.
     */
    private FlowStep buildCityOption(final MiniCity city, final Flow flow) {
        return new FlowStep().setFlow(flow).setName(city.getCity()).setTitle("%s。").setAction(new FlowStep.Action() {
            @Override
            public void run(FlowContext flowContext, FlowStep currentStep) {
                flowContext.setStep(currentStep);
                flowContext.setFlow(tableCountQuestion);
            }
        }).setResolver(new FlowStep.Resolver() {
            @Override
            public Object resolve(Object data, FlowStep currentStep) {
                MiniHotelConsultOrder order = (MiniHotelConsultOrder) data;
                order.setChosenCity(city.getCity());
                if (city.getHotelBusiness() != MiniCity.Business.direct) {
                    order.setInterestedHotelId4(-2);
                }
                return order;
            }
        });
    }

    /**
     * Loads the districts for the given city and shows them as one "选择区域" option that opens a list
     * dialog; retry, goBack and goNext follow the same pattern as loadCityChoices.
     */
    private void loadDistrictChoices(final FlowContext flowContext, final Flow flow, final String city) {
        flowContext.goBack();
        HashMap<String, String> param = new HashMap<>();
        param.put("hotelCity", city);
        HttpClient.getInstance().get(ApiUrls.butlerHotelDistrictUrl, param, new ListCallback<String>(String.class) {
            @Override
            public void onSuccess(final List<String> data) {
                if (data == null || data.isEmpty()) {
                    flowContext.goNext();
                    flowContext.setOnCancelListener(new FlowContext.OnCancelListener() {
                        @Override
                        public void onCancel() {
                            loadDistrictChoices(flowContext, flow, city);
                        }
                    });
                    return;
                }
                // Inserting "还没定下" at index 0 makes it the first dialog entry;
                // buildDistrictOption's resolver then leaves the district unset for it.
                data.add(0, "还没定下");
                FlowStep step = new FlowStep().setFlow(flow).setName("选择区域").setAction(new FlowStep.Action() {
                    @Override
                    public void run(final FlowContext flowContext, FlowStep currentStep) {
                        // Converted when tapped, so the array includes the entry added at index 0
                        // and keeps the same indices as data.get(which).
                        String[] arr = data.toArray(new String[0]);
                        new AlertDialog.Builder(flowContext.getContext()).setItems(arr, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                flowContext.setStep(buildDistrictOption(data.get(which), flow));
                                flowContext.setFlow(tableCountQuestion);
                            }
                        }).show();
                    }
                });
                // Replaces any earlier steps with the single dialog option.
                flow.setSteps(step);
                flowContext.goNext();
                flowContext.jumpToFlow(flow);
            }

            @Override
            public void onFailure(Call call, Exception e) {
                flowContext.goNext();
                flowContext.setOnCancelListener(new FlowContext.OnCancelListener() {
                    @Override
                    public void onCancel() {
                        loadDistrictChoices(flowContext, flow, city);
                    }
                });
            }
        });
    }

    /**
     * Builds one district option; like buildCityOption, tapping it records the step and goes to
     * the table-count question.
     */
    private FlowStep buildDistrictOption(String district, Flow flow) {
        return new FlowStep().setFlow(flow).setName(district).setTitle("%s。").setAction(new FlowStep.Action() {
            @Override
            public void run(FlowContext flowContext, FlowStep currentStep) {
                flowContext.setStep(currentStep);
                flowContext.setFlow(tableCountQuestion);
            }
        }).setResolver(new FlowStep.Resolver() {
            @Override
            public Object resolve(Object data, FlowStep currentStep) {
                MiniHotelConsultOrder order = (MiniHotelConsultOrder) data;
                // Leaves chosenDistrict untouched for the "还没定下" entry, so toHotelParam adds no
                // district filter.
                if (!"还没定下".equals(currentStep.getName())) {
                    order.setChosenDistrict(currentStep.getName());
                }
                return order;
            }
        });
    }

    /**
     * Loads trip destinations and turns each one into an option that leads to tripBudgetQuestion;
     * it has the same retry and goBack/goNext pairing as the other loaders.
     */
    private void loadTripDestinations(final FlowContext flowContext) {
        flowContext.goBack();
        HttpClient.getInstance().get(ApiUrls.butlerTripCityUrl, new ListCallback<String>(String.class) {
            @Override
            public void onSuccess(List<String> data) {
                if (data == null || data.isEmpty()) {
                    flowContext.goNext();
                    flowContext.setOnCancelListener(new FlowContext.OnCancelListener() {
                        @Override
                        public void onCancel() {
                            loadTripDestinations(flowContext);
                        }
                    });
                    return;
                }
                // One step per destination in list order; each step's title becomes "<city>不错哦！".
                FlowStep[] steps = new FlowStep[data.size()];
                for (int i = 0; i < data.size(); i++) {
                    final String city = data.get(i);
                    steps[i] = new FlowStep().setName(city).setTitle("%s不错哦！").setAction(new FlowStep.Action() {
                        @Override
                        public void run(FlowContext flowContext, FlowStep currentStep) {
                            flowContext.setStep(currentStep);
                            flowContext.setFlow(tripBudgetQuestion);
                        }
                    }).setResolver(new FlowStep.Resolver() {
                        @Override
                        public Object resolve(Object data, FlowStep currentStep) {
                            // This data is the flow state passed to the resolver, not the outer
                            // destination list it shadows; it is the HashMap created for the trip
                            // branch.
                            Map<String, String> params = (Map<String, String>) data;
                            params.put("旅拍城市", currentStep.getName());
                            return params;
                        }
                    });
                }
                tripDestinationQuestion.setSteps(steps);
                flowContext.goNext();
                flowContext.jumpToFlow(tripDestinationQuestion);
            }

            @Override
            public void onFailure(Call call, Exception e) {
                flowContext.goNext();
                flowContext.setOnCancelListener(new FlowContext.OnCancelListener() {
                    @Override
                    public void onCancel() {
                        loadTripDestinations(flowContext);
                    }
                });
            }
        });
    }

    /**
     * Loads the predefined options for a service category and shows them on serviceTypeQuestion,
     * each leading to the budget question.
     */
    private void loadServiceOptions(final FlowContext flowContext, final MiniMallService.ServiceCategory category) {
        flowContext.goBack();
        HashMap<String, String> param = new HashMap<>();
        // The category is sent as its String.valueOf text.
        param.put("category", String.valueOf(category));
        HttpClient.getInstance().get(ApiUrls.mallServiceTypeUrl, param, new ListCallback<MiniServicePredefineOption>(MiniServicePredefineOption.class) {
            @Override
            public void onSuccess(List<MiniServicePredefineOption> data) {
                if (data == null || data.isEmpty()) {
                    flowContext.goNext();
                    flowContext.setOnCancelListener(new FlowContext.OnCancelListener() {
                        @Override
                        public void onCancel() {
                            loadServiceOptions(flowContext, category);
                        }
                    });
                    return;
                }
                FlowStep[] steps = new FlowStep[data.size()];
                for (int i = 0; i < data.size(); i++) {
                    final MiniServicePredefineOption option = data.get(i);
                    // Each option object is kept as the step's tag, so the resolver can put the
                    // chosen server option into themeType.
                    steps[i] = new FlowStep().setName(option.getName()).setTitle("%s。").setTag(option).setAction(new FlowStep.Action() {
                        @Override
                        public void run(FlowContext flowContext, FlowStep currentStep) {
                            flowContext.setStep(currentStep);
                            flowContext.setFlow(serviceBudgetQuestion);
                        }
                    }).setResolver(new FlowStep.Resolver() {
                        @Override
                        public Object resolve(Object data, FlowStep currentStep) {
                            PhotographyFilterDialog.FilterState state = (PhotographyFilterDialog.FilterState) data;
                            // The category is saved first, because the server option replacing
                            // themeType may lack it. It is copied back onto the replacement.
                            MiniMallService.ServiceCategory categoryCopy = state.themeType.getServiceCategory();
                            state.themeType = (MiniServicePredefineOption) currentStep.getTag();
                            state.themeType.setServiceCategory(categoryCopy);
                            return state;
                        }
                    });
                }
                // Replaces any earlier steps of serviceTypeQuestion before jumping to it.
                serviceTypeQuestion.setSteps(steps);
                flowContext.goNext();
                flowContext.jumpToFlow(serviceTypeQuestion);
            }

            @Override
            public void onFailure(Call call, Exception e) {
                flowContext.goNext();
                flowContext.setOnCancelListener(new FlowContext.OnCancelListener() {
                    @Override
                    public void onCancel() {
                        loadServiceOptions(flowContext, category);
                    }
                });
            }
        });
    }

    /**
     * Sends a photo consult order with the user's mobile as a parameter; it returns at once for
     * guests, and on a "success" body it jumps to waitReplyQuestion.
     */
    private void submitPhotoConsult(final FlowContext flowContext, final MiniPhotoConsultOrder order) {
        if (!DalneLixApplicationLike.isLogin()) {
            return;
        }
        flowContext.goBack();
        HashMap<String, Object> param = new HashMap<>();
        param.put("mobile", DalneLixApplicationLike.user.getMobile());
        // Sets the trip package id to 0 on the passed order before each send, retries included.
        order.setInterestedTripPackageId(0);
        HttpClient.getInstance().post(ApiUrls.photoConsultOrderUrl, order, param, new StringCallback() {
            @Override
            public void onSuccess(String data) {
                // Any other body, including null, counts as a failure and installs the retry
                // listener.
                if ("success".equals(data)) {
                    flowContext.goNext();
                    flowContext.jumpToFlow(waitReplyQuestion);
                } else {
                    flowContext.goNext();
                    flowContext.setOnCancelListener(new FlowContext.OnCancelListener() {
                        @Override
                        public void onCancel() {
                            submitPhotoConsult(flowContext, order);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                flowContext.goNext();
                flowContext.setOnCancelListener(new FlowContext.OnCancelListener() {
                    @Override
                    public void onCancel() {
                        submitPhotoConsult(flowContext, order);
                    }
                });
            }
        });
    }

    /**
     * Sends the hotel consult order with the logged-in user's mobile; it is registered by
     * waitReplyQuestion to run when the context finishes.
     */
    private void submitHotelConsult(final FlowContext flowContext, final MiniHotelConsultOrder order) {
        if (!DalneLixApplicationLike.isLogin()) {
            return;
        }
        flowContext.goBack();
        HashMap<String, Object> param = new HashMap<>();
        param.put("mobile", DalneLixApplicationLike.user.getMobile());
        HttpClient.getInstance().post(ApiUrls.orderUrl, order, param, new JsonCallback<Boolean>(Boolean.class) {
            @Override
            public void onSuccess(Boolean data) {
                // A true response jumps to waitReplyQuestion; false or a failed request installs a
                // cancel listener that sends the same order object again.
                if (data) {
                    flowContext.goNext();
                    flowContext.jumpToFlow(waitReplyQuestion);
                } else {
                    flowContext.goNext();
                    flowContext.setOnCancelListener(new FlowContext.OnCancelListener() {
                        @Override
                        public void onCancel() {
                            submitHotelConsult(flowContext, order);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                flowContext.goNext();
                flowContext.setOnCancelListener(new FlowContext.OnCancelListener() {
                    @Override
                    public void onCancel() {
                        submitHotelConsult(flowContext, order);
                    }
                });
            }
        });
    }

    /**
     * Turns the chat answers into hotel search filters; each filter is copied only when the chat
     * produced a value for it.
     */
    private MiniHotelParam toHotelParam(MiniHotelConsultOrder order) {
        MiniHotelParam param = new MiniHotelParam();
        if (order.getChosenGoodDay() != null) {
            // Matches the exact labels of hotelTypeQuestion; any other text sets no flag.
            switch (order.getChosenGoodDay()) {
                case "四五星级":
                    param.miniHotelParam.setStarHotel(true);
                    break;
                case "特色酒店":
                    param.miniHotelParam.setUniqueHotel(true);
                    break;
                case "西餐场地":
                    param.miniHotelParam.setWesternFood(true);
                    break;
                case "户外场地":
                    param.miniHotelParam.setOutdoor(true);
                    break;
            }
        }
        // Both bounds 0 means no budget was picked. Example: "2000以下" stores 0 to 2000, and
        // because the max is nonzero both bounds are copied.
        if (order.getMinPricePerTable() != 0 || order.getMaxPricePerTable() != 0) {
            param.miniHotelParam.setMinPricePerTable(order.getMinPricePerTable());
            param.miniHotelParam.setMaxPricePerTable(order.getMaxPricePerTable());
        }
        if (order.getMinTableCount() != 0 || order.getMaxTableCount() != 0) {
            param.miniHotelParam.setMinTableCount(order.getMinTableCount());
            param.miniHotelParam.setMaxTableCount(order.getMaxTableCount());
        }
        // Covers both null and the case where "还没定下" left the district unset.
        if (!TextUtils.isEmpty(order.getChosenDistrict())) {
            param.miniHotelParam.setDistrict(order.getChosenDistrict());
        }
        return param;
    }

    /**
     * Delivers the date picked in showDatePicker to whoever opened the picker.
     */
    private interface DateCallback {
        void onDateSelected(Date date);
    }

    /**
     * Resolver for options that must leave the state as it is, such as the "还没定下" choices: it
     * returns the incoming data object unchanged.
     */
    private class IdentityResultHandler implements FlowStep.Resolver {

        @Override
        public Object resolve(Object oldResultData, FlowStep currentStep) {
            return oldResultData;
        }
    }
}
