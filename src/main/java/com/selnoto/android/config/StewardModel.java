/*
 * Runs a scripted chat-style questionnaire that gathers a couple's wedding needs and either
 * submits a consult order or opens a search or list screen. Each StewardQuestion holds
 * StewardAnswer options. Select actions tell the StewardController which answer to echo and which
 * question comes next. Result actions are chained when controller.buildResult runs: the service
 * picked in QUESTION_2 creates the result object, and later answers cast it and fill in fields.
 * Some questions load their answers from the server in a pre-show hook and show themselves once
 * loaded, with a retry offered on failure.
 */
package com.selnoto.android.config;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.ui.hotel.HotelSearchResultActivity;
import com.selnoto.android.ui.mall.MallMainActivity;
import com.selnoto.android.component.ObjectHttpResponseHandler;
import com.selnoto.android.component.ObjectListHttpResponseHandler;
import com.selnoto.android.component.StewardAnswer;
import com.selnoto.android.component.StewardController;
import com.selnoto.android.component.StewardQuestion;
import com.selnoto.android.model.MiniHotelParam;
import com.selnoto.android.util.AppClient;
import com.selnoto.android.tool.AppUtil;
import com.selnoto.android.tool.CityUtil;
import com.selnoto.android.tool.ZhugeUtil;
import com.selnoto.android.ui.dialog.MallServiceFilterDialog;
import com.selnoto.common.mini.domain.MiniCity;
import com.selnoto.common.mini.domain.MiniCustomer;
import com.selnoto.common.mini.domain.MiniHotelConsultOrder;
import com.selnoto.common.mini.domain.MiniMallService;
import com.selnoto.common.mini.domain.MiniPhotoConsultOrder;
import com.selnoto.common.mini.domain.MiniServicePredefineOption;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * All questions are instance fields built in the constructor. Their text, including the random
 * tips, is therefore fixed for the life of one StewardModel. Questions whose answers come from the
 * server have those answers replaced in place on each successful load.
 */
public class StewardModel {

	/**
	 * Entry point for the controller. QUESTION_0 shows the greeting and moves on to the wedding
	 * date question by itself.
	 */
	public StewardQuestion getFirstQuestion() {
		return QUESTION_0;
	}

	/**
	 * The post-show hook reads the QUESTION_1 field when it runs, not when this field is built. A
	 * QUESTION_1 swapped in later by postWeddingDate is therefore the one shown.
	 */
	private final StewardQuestion QUESTION_0 = new StewardQuestion().question("主人，终于等到您，我是您的专属结婚管家喵小喵。").description("•\t60秒GET您的需求\n•\t多个方案供您选择\n•\t一对一全程免费推荐").postShowAction(new StewardQuestion.PostShowAction() {
		@Override
		public void onPostShow(StewardController controller) {
			controller.showQuestion(QUESTION_1);
		}
	});
	/**
	 * Not final, because postWeddingDate replaces it with the date view once a date is saved. The
	 * form is chosen at construction: a logged-in user with a stored wedding date gets the
	 * countdown view, anyone else gets the two-option prompt.
	 */
	private StewardQuestion QUESTION_1 = DalneLixApplicationLike.isLogin() && DalneLixApplicationLike.user.getWeddingDate() != null ? buildWeddingDateQuestion() : new StewardQuestion().question("主人，您的婚期是什么时候呢？").itemPerLine(2).answers(new StewardAnswer().option("点此设置").selectAction(new StewardAnswer.SelectAction() {
		@Override
		public void onSelect(final StewardController controller, StewardAnswer answer) {
			// Login comes first because postWeddingDate clones and updates
			// DalneLixApplicationLike.user, which has to exist.
			controller.login(new StewardController.LoginAction() {
				@Override
				public void onLoginSuccess() {
					selectWeddingDate(controller.getContext(), new DateSelectAction() {
						@Override
						public void onDateSelect(Date date) {
							postWeddingDate(date, controller);
						}
					});
					// The event is recorded when the picker opens, whether or not a date is then
					// confirmed.
					ZhugeUtil.track(controller.getContext(), "管家-点击婚期选择");
				}
			});
		}
	}), new StewardAnswer().option("还没定下").answer("还没确定日期").selectAction(new StewardAnswer.SelectAction() {
		@Override
		public void onSelect(StewardController controller, StewardAnswer answer) {
			// Skips setting a date and goes straight to the service choice, echoing the answer
			// text.
			controller.showAnswer(answer);
			controller.showQuestion(QUESTION_2);
		}
	}));
	/**
	 * Each service answer's result action ignores lastResult and returns a fresh object. That
	 * object becomes the root that every later result action in that branch receives and casts, so
	 * the branch chosen here fixes the cast type downstream.
	 */
	private final StewardQuestion QUESTION_2 = new StewardQuestion().question("选一个您最想了解的服务吧！").itemPerLine(2).answers(
					new StewardAnswer().option("婚纱摄影").answer("我最想了解%s啦！").selectAction(new StewardAnswer.SelectAction() {
				@Override
				public void onSelect(StewardController controller, StewardAnswer answer) {
					controller.showAnswer(answer);
					controller.showQuestion(QUESTION_PHOTO_0);
					ZhugeUtil.trackWithParams(controller.getContext(), "管家-点击服务选项", "选项", "婚纱摄影");
				}
			}).resultAction(new StewardAnswer.ResultAction() {
				@Override
				public Object onBuildResult(Object lastResult, StewardAnswer answer) {
					// Photo and trip branches share the same order type and the same source
					// labels.
					MiniPhotoConsultOrder photoOrder = new MiniPhotoConsultOrder();
					photoOrder.setEntrance("结婚管家");
					photoOrder.setSourceCategory("J-移动端");
					photoOrder.setSource("J2-APP-Android");
					return photoOrder;
				}
			}),
			new StewardAnswer().option("婚宴酒店").selectAction(new StewardAnswer.SelectAction() {
				@Override
				public void onSelect(StewardController controller, StewardAnswer answer) {
					controller.showAnswer(answer);
					controller.showQuestion(QUESTION_HOTEL_0);
					ZhugeUtil.trackWithParams(controller.getContext(), "管家-点击服务选项", "选项", "婚宴酒店");
				}
			}).resultAction(new StewardAnswer.ResultAction() {
				@Override
				public Object onBuildResult(Object lastResult, StewardAnswer answer) {
					// Reads DalneLixApplicationLike.user when buildResult runs.
					// QUESTION_RESULT_ORDER_0 logs in before QUESTION_RESULT_ORDER_1 calls
					// buildResult, so that order of steps must be kept.
					MiniHotelConsultOrder hotelOrder = new MiniHotelConsultOrder();
					hotelOrder.setEntrance("结婚管家");
					hotelOrder.setSource("Android");
					hotelOrder.setCid(DalneLixApplicationLike.user.getId());
					return hotelOrder;
				}
			}),
			new StewardAnswer().option("全球旅拍").selectAction(new StewardAnswer.SelectAction() {
				@Override
				public void onSelect(StewardController controller, StewardAnswer answer) {
					controller.showAnswer(answer);
					controller.showQuestion(QUESTION_TRIP_0);
					ZhugeUtil.trackWithParams(controller.getContext(), "管家-点击服务选项", "选项", "全球旅拍");
				}
			}).resultAction(new StewardAnswer.ResultAction() {
				@Override
				public Object onBuildResult(Object lastResult, StewardAnswer answer) {
					// The trip branch also produces a MiniPhotoConsultOrder, which is why
					// QUESTION_TRIP_1 and the trip city answers cast to that type.
					MiniPhotoConsultOrder photoOrder = new MiniPhotoConsultOrder();
					photoOrder.setEntrance("结婚管家");
					photoOrder.setSourceCategory("J-移动端");
					photoOrder.setSource("J2-APP-Android");
					return photoOrder;
				}
			}), new StewardAnswer().option("婚礼服务").selectAction(new StewardAnswer.SelectAction() {
				@Override
				public void onSelect(StewardController controller, StewardAnswer answer) {
					controller.showAnswer(answer);
					controller.showQuestion(QUESTION_MALL_0);
					ZhugeUtil.trackWithParams(controller.getContext(), "管家-点击服务选项", "选项", "婚礼服务");
				}
			}).resultAction(new StewardAnswer.ResultAction() {
				@Override
				public Object onBuildResult(Object lastResult, StewardAnswer answer) {
					// The mall branch starts with an empty FilterParam. QUESTION_MALL_0 sets its
					// option, QUESTION_MALL_1 replaces that option, and QUESTION_MALL_2 sets its
					// price.
					return new MallServiceFilterDialog.FilterParam();
				}
			})
	);

	/**
	 * randomTip1() runs once during construction, so the prefix is picked once per model rather
	 * than on each showing. The "not decided" answer passes the order on unchanged through
	 * LastResultAction.
	 */
	private final StewardQuestion QUESTION_PHOTO_0 = new StewardQuestion().question(randomTip1() + "那主人最心仪的价位呢？").itemPerLine(2).answers(new StewardAnswer().option("还没定下").answer("还没定下。").selectAction(new StewardAnswer.SelectAction() {
		@Override
		public void onSelect(StewardController controller, StewardAnswer answer) {
			controller.showAnswer(answer);
			controller.showQuestion(QUESTION_PHOTO_1);
			ZhugeUtil.trackWithParams(controller.getContext(), "管家-服务子选项", "选项", "摄影预算");
		}
	}).resultAction(new LastResultAction()),
			new StewardAnswer().option("4000以下").answer("我要选%s！").resultAction(new StewardAnswer.ResultAction() {
				@Override
				public Object onBuildResult(Object lastResult, StewardAnswer answer) {
					// The cast holds only when the photo answer of QUESTION_2 started the result.
					MiniPhotoConsultOrder order = (MiniPhotoConsultOrder) lastResult;
					order.setMinPrice(0);
					order.setMaxPrice(4000);
					return order;
				}
			}), new StewardAnswer().option("4000-6000").resultAction(new StewardAnswer.ResultAction() {
		@Override
		public Object onBuildResult(Object lastResult, StewardAnswer answer) {
			MiniPhotoConsultOrder order = (MiniPhotoConsultOrder) lastResult;
			order.setMinPrice(4000);
			order.setMaxPrice(6000);
			return order;
		}
	}), new StewardAnswer().option("6000-8000").resultAction(new StewardAnswer.ResultAction() {
		@Override
		public Object onBuildResult(Object lastResult, StewardAnswer answer) {
			MiniPhotoConsultOrder order = (MiniPhotoConsultOrder) lastResult;
			order.setMinPrice(6000);
			order.setMaxPrice(8000);
			return order;
		}
	}), new StewardAnswer().option("8000以上").resultAction(new StewardAnswer.ResultAction() {
		@Override
		public Object onBuildResult(Object lastResult, StewardAnswer answer) {
			MiniPhotoConsultOrder order = (MiniPhotoConsultOrder) lastResult;
			order.setMinPrice(8000);
			// Integer.MAX_VALUE stands for an open upper bound on the top price band. The same
			// pattern is used for table counts, per-table prices and mall prices.
			order.setMaxPrice(Integer.MAX_VALUE);
			return order;
		}
	}));
	/**
	 * Only the first two answers carry an answer template or actions here. The remaining styles
	 * are given only an option text.
	 */
	private final StewardQuestion QUESTION_PHOTO_1 = new StewardQuestion().question(randomTip2() + "那主人喜欢哪种摄影风格？").itemPerLine(2).answers(new StewardAnswer().option("还没想好").answer("我有选择困难症。").selectAction(new StewardAnswer.SelectAction() {
		@Override
		public void onSelect(StewardController controller, StewardAnswer answer) {
			controller.showAnswer(answer);
			controller.showQuestion(QUESTION_RESULT_ORDER_0);
			ZhugeUtil.trackWithParams(controller.getContext(), "管家-服务子选项", "选项", "摄影风格");
		}
	}).resultAction(new LastResultAction()),
			new StewardAnswer().option("森林系").answer("我喜欢%s！").resultAction(new StewardAnswer.ResultAction() {
				@Override
				public Object onBuildResult(Object lastResult, StewardAnswer answer) {
					MiniPhotoConsultOrder order = (MiniPhotoConsultOrder) lastResult;
					// Stores the option text itself as the style. Renaming an option changes the
					// value that is sent.
					order.setPhotoStyle(answer.getOption());
					return order;
				}
			}),
			new StewardAnswer().option("复古系"),
			new StewardAnswer().option("韩系"),
			new StewardAnswer().option("欧式"),
			new StewardAnswer().option("画意"),
			new StewardAnswer().option("清新学院"),
			new StewardAnswer().option("中国风"),
			new StewardAnswer().option("城市旅拍"));
	/**
	 * Has no answers of its own. They are filled from the server by getHotelCityData each time the
	 * question is about to show.
	 */
	private final StewardQuestion QUESTION_HOTEL_0 = new StewardQuestion().question(randomTip1() + "主人在哪个城市举办婚礼呢？").itemPerLine(2).preShowAction(new StewardQuestion.PreShowAction() {
		@Override
		public boolean onPreShow(StewardController controller) {
			getHotelCityData(controller);
			return false;
		}
	});
	private final StewardQuestion QUESTION_HOTEL_1 = new StewardQuestion().question("主人打算在哪个区设宴？").itemPerLine(2).preShowAction(new StewardQuestion.PreShowAction() {
		@Override
		public boolean onPreShow(StewardController controller) {
			// Needs QUESTION_HOTEL_0 to have been answered first. The question text is rewritten
			// with the chosen city, and that city is the filter for the district request.
			StewardAnswer lastAnswer = controller.getAnswerByQuestion(QUESTION_HOTEL_0);
			QUESTION_HOTEL_1.question(String.format("主人打算在%s的哪个区设宴？", lastAnswer.getOption()));
			getHotelDistrictData(controller, lastAnswer.getOption());
			return false;
		}
	});
	/**
	 * Hotel type choice. Its value ends up in the order's chosenGoodDay field.
	 */
	private final StewardQuestion QUESTION_HOTEL_2 = new StewardQuestion().question("下面的酒店类型，主人需要哪种？").itemPerLine(2).answers(new StewardAnswer().option("还没定下").answer("都看看。").selectAction(new StewardAnswer.SelectAction() {
		@Override
		public void onSelect(StewardController controller, StewardAnswer answer) {
			controller.showAnswer(answer);
			controller.showQuestion(QUESTION_HOTEL_3);
			ZhugeUtil.trackWithParams(controller.getContext(), "管家-服务子选项", "选项", "婚宴类型");
		}
	}).resultAction(new LastResultAction()),
			new StewardAnswer().option("四五星级").answer("%s。").resultAction(new StewardAnswer.ResultAction() {
				@Override
				public Object onBuildResult(Object lastResult, StewardAnswer answer) {
					MiniHotelConsultOrder order = (MiniHotelConsultOrder) lastResult;
					// buildHotelSearchParam switches on these exact option strings. The four texts
					// here must stay identical to its case labels.
					order.setChosenGoodDay(answer.getOption());
					return order;
				}
			}), new StewardAnswer().option("特色酒店"), new StewardAnswer().option("西餐场地"), new StewardAnswer().option("户外场地"));
	/**
	 * Table-count bands become a min/max pair on the order.
	 */
	private final StewardQuestion QUESTION_HOTEL_3 = new StewardQuestion().question("主人打算摆多少桌呢？").itemPerLine(2).answers(new StewardAnswer().option("还没定下").answer("我也不知道，先看看。").selectAction(new StewardAnswer.SelectAction() {
		@Override
		public void onSelect(StewardController controller, StewardAnswer answer) {
			controller.showAnswer(answer);
			controller.showQuestion(QUESTION_HOTEL_4);
			ZhugeUtil.trackWithParams(controller.getContext(), "管家-服务子选项", "选项", "婚宴桌数");
		}
	}).resultAction(new LastResultAction()),
			new StewardAnswer().option("10桌以下").answer("目测需要%s。").resultAction(new StewardAnswer.ResultAction() {
				@Override
				public Object onBuildResult(Object lastResult, StewardAnswer answer) {
					MiniHotelConsultOrder order = (MiniHotelConsultOrder) lastResult;
					// Example: "10桌以下" stores 0 and 10. Because max is nonzero,
					// buildHotelSearchParam still copies the pair even though min is 0.
					order.setMinTableCount(0);
					order.setMaxTableCount(10);
					return order;
				}
			}), new StewardAnswer().option("10-20桌 ").resultAction(new StewardAnswer.ResultAction() {
		@Override
		public Object onBuildResult(Object lastResult, StewardAnswer answer) {
			MiniHotelConsultOrder order = (MiniHotelConsultOrder) lastResult;
			order.setMinTableCount(10);
			order.setMaxTableCount(20);
			return order;
		}
	}), new StewardAnswer().option("20-30桌 ").resultAction(new StewardAnswer.ResultAction() {
		@Override
		public Object onBuildResult(Object lastResult, StewardAnswer answer) {
			MiniHotelConsultOrder order = (MiniHotelConsultOrder) lastResult;
			order.setMinTableCount(20);
			order.setMaxTableCount(30);
			return order;
		}
	}), new StewardAnswer().option("30-40桌").resultAction(new StewardAnswer.ResultAction() {
		@Override
		public Object onBuildResult(Object lastResult, StewardAnswer answer) {
			MiniHotelConsultOrder order = (MiniHotelConsultOrder) lastResult;
			order.setMinTableCount(30);
			order.setMaxTableCount(40);
			return order;
		}
	}), new StewardAnswer().option("40桌以上").resultAction(new StewardAnswer.ResultAction() {
		@Override
		public Object onBuildResult(Object lastResult, StewardAnswer answer) {
			MiniHotelConsultOrder order = (MiniHotelConsultOrder) lastResult;
			order.setMinTableCount(40);
			order.setMaxTableCount(Integer.MAX_VALUE);
			return order;
		}
	}));
	/**
	 * Last hotel question before the consult prompt. Per-table budget bands follow the same
	 * min/max pattern.
	 */
	private final StewardQuestion QUESTION_HOTEL_4 = new StewardQuestion().question("你每桌婚宴的预算是多少钱？").itemPerLine(2).answers(new StewardAnswer().option("还没定下").answer("还没定下。").selectAction(new StewardAnswer.SelectAction() {
		@Override
		public void onSelect(StewardController controller, StewardAnswer answer) {
			controller.showAnswer(answer);
			controller.showQuestion(QUESTION_RESULT_ORDER_0);
			ZhugeUtil.trackWithParams(controller.getContext(), "管家-服务子选项", "选项", "婚宴预算");
		}
	}).resultAction(new LastResultAction()),
			new StewardAnswer().option("2000以下").answer("每桌%s。").resultAction(new StewardAnswer.ResultAction() {
				@Override
				public Object onBuildResult(Object lastResult, StewardAnswer answer) {
					MiniHotelConsultOrder order = (MiniHotelConsultOrder) lastResult;
					// Stores the per-table price band on the order that the QUESTION_2 hotel
					// answer created.
					order.setMinPricePerTable(0);
					order.setMaxPricePerTable(2000);
					return order;
				}
			}), new StewardAnswer().option("2000-3000").resultAction(new StewardAnswer.ResultAction() {
		@Override
		public Object onBuildResult(Object lastResult, StewardAnswer answer) {
			MiniHotelConsultOrder order = (MiniHotelConsultOrder) lastResult;
			order.setMinPricePerTable(2000);
			order.setMaxPricePerTable(3000);
			return order;
		}
	}), new StewardAnswer().option("3000-4000").resultAction(new StewardAnswer.ResultAction() {
		@Override
		public Object onBuildResult(Object lastResult, StewardAnswer answer) {
			MiniHotelConsultOrder order = (MiniHotelConsultOrder) lastResult;
			order.setMinPricePerTable(3000);
			order.setMaxPricePerTable(4000);
			return order;
		}
	}), new StewardAnswer().option("4000-5000").resultAction(new StewardAnswer.ResultAction() {
		@Override
		public Object onBuildResult(Object lastResult, StewardAnswer answer) {
			MiniHotelConsultOrder order = (MiniHotelConsultOrder) lastResult;
			order.setMinPricePerTable(4000);
			order.setMaxPricePerTable(5000);
			return order;
		}
	}), new StewardAnswer().option("5000以上").resultAction(new StewardAnswer.ResultAction() {
		@Override
		public Object onBuildResult(Object lastResult, StewardAnswer answer) {
			MiniHotelConsultOrder order = (MiniHotelConsultOrder) lastResult;
			order.setMinPricePerTable(5000);
			order.setMaxPricePerTable(Integer.MAX_VALUE);
			return order;
		}
	}));

	/**
	 * Answers are loaded from the server by getTripCityData. Picking one moves on to
	 * QUESTION_TRIP_1.
	 */
	private final StewardQuestion QUESTION_TRIP_0 = new StewardQuestion().question("主人您可挑选一个旅行圣地来开启爱的旅程。").itemPerLine(2).preShowAction(new StewardQuestion.PreShowAction() {
		@Override
		public boolean onPreShow(StewardController controller) {
			getTripCityData(controller);
			return false;
		}
	});
	/**
	 * Same bands as QUESTION_PHOTO_0, but applied to the order created by the trip answer of
	 * QUESTION_2.
	 */
	private final StewardQuestion QUESTION_TRIP_1 = new StewardQuestion().question("那主人最心仪的价位呢？").itemPerLine(2).answers(new StewardAnswer().option("还没定下").answer("还没定下。").selectAction(new StewardAnswer.SelectAction() {
		@Override
		public void onSelect(StewardController controller, StewardAnswer answer) {
			controller.showAnswer(answer);
			controller.showQuestion(QUESTION_RESULT_ORDER_0);
			ZhugeUtil.trackWithParams(controller.getContext(), "管家-服务子选项", "选项", "旅拍预算");
		}
	}).resultAction(new LastResultAction()),
			new StewardAnswer().option("4000以下").answer("我要选%s！").resultAction(new StewardAnswer.ResultAction() {
				@Override
				public Object onBuildResult(Object lastResult, StewardAnswer answer) {
					MiniPhotoConsultOrder order = (MiniPhotoConsultOrder) lastResult;
					order.setMinPrice(0);
					order.setMaxPrice(4000);
					return order;
				}
			}), new StewardAnswer().option("4000-6000").resultAction(new StewardAnswer.ResultAction() {
		@Override
		public Object onBuildResult(Object lastResult, StewardAnswer answer) {
			MiniPhotoConsultOrder order = (MiniPhotoConsultOrder) lastResult;
			order.setMinPrice(4000);
			order.setMaxPrice(6000);
			return order;
		}
	}), new StewardAnswer().option("6000-8000").resultAction(new StewardAnswer.ResultAction() {
		@Override
		public Object onBuildResult(Object lastResult, StewardAnswer answer) {
			MiniPhotoConsultOrder order = (MiniPhotoConsultOrder) lastResult;
			order.setMinPrice(6000);
			order.setMaxPrice(8000);
			return order;
		}
	}), new StewardAnswer().option("8000以上").resultAction(new StewardAnswer.ResultAction() {
		@Override
		public Object onBuildResult(Object lastResult, StewardAnswer answer) {
			MiniPhotoConsultOrder order = (MiniPhotoConsultOrder) lastResult;
			order.setMinPrice(8000);
			order.setMaxPrice(Integer.MAX_VALUE);
			return order;
		}
	}));

	/**
	 * Each answer's tag carries its ServiceCategory. QUESTION_MALL_1 reads that tag back through
	 * getAnswerByQuestion to choose both its title and its server query.
	 */
	private final StewardQuestion QUESTION_MALL_0 = new StewardQuestion().question("我们提供如下四种结婚服务。").itemPerLine(2).answers(new StewardAnswer().option("婚礼摄影").answer("我想了解一下%s。").tag(MiniMallService.ServiceCategory.FollowShoot).selectAction(new StewardAnswer.SelectAction() {
		@Override
		public void onSelect(StewardController controller, StewardAnswer answer) {
			controller.showAnswer(answer);
			controller.showQuestion(QUESTION_MALL_1);
			ZhugeUtil.trackWithParams(controller.getContext(), "管家-服务子选项", "选项", "选四大金刚");
		}
	}).resultAction(new StewardAnswer.ResultAction() {
		@Override
		public Object onBuildResult(Object lastResult, StewardAnswer answer) {
			// A new option object replaces any earlier one on the filter and starts out holding
			// only the category from the tag.
			MallServiceFilterDialog.FilterParam filterParam = (MallServiceFilterDialog.FilterParam) lastResult;
			filterParam.option = new MiniServicePredefineOption();
			filterParam.option.setServiceCategory((MiniMallService.ServiceCategory) answer.getTag());
			return filterParam;
		}
	}), new StewardAnswer().option("婚礼摄像").tag(MiniMallService.ServiceCategory.Video),
			new StewardAnswer().option("主持司仪").tag(MiniMallService.ServiceCategory.Host),
			new StewardAnswer().option("化妆造型").tag(MiniMallService.ServiceCategory.MakeupModelling));
	/**
	 * Answers are loaded per category by getMallTypeData. The title is changed only for the Host
	 * category.
	 */
	private final StewardQuestion QUESTION_MALL_1 = new StewardQuestion().question("主人打算需要什么类型的摄影服务？").itemPerLine(2).preShowAction(new StewardQuestion.PreShowAction() {
		@Override
		public boolean onPreShow(StewardController controller) {
			StewardAnswer lastAnswer = controller.getAnswerByQuestion(QUESTION_MALL_0);
			MiniMallService.ServiceCategory category = (MiniMallService.ServiceCategory) lastAnswer.getTag();
			// Only the Host category changes the title. Other categories keep whatever text the
			// field holds at that point.
			if (category == MiniMallService.ServiceCategory.Host) {
				QUESTION_MALL_1.question("你希望以哪种语言来主持？");
			}
			getMallTypeData(controller, category);
			return false;
		}
	});
	/**
	 * Budget bands become a FilterPrice on the filter. Picking one leads to the list result
	 * question, not to an order.
	 */
	private final StewardQuestion QUESTION_MALL_2 = new StewardQuestion().question("主人的预算是多少呢？").itemPerLine(2).answers(new StewardAnswer().option("1000以下").answer("%s。").selectAction(new StewardAnswer.SelectAction() {
		@Override
		public void onSelect(StewardController controller, StewardAnswer answer) {
			controller.showAnswer(answer);
			controller.showQuestion(QUESTION_RESULT_LIST_0);
			ZhugeUtil.trackWithParams(controller.getContext(), "管家-服务子选项", "选项", "服务预算");
		}
	}).resultAction(new StewardAnswer.ResultAction() {
		@Override
		public Object onBuildResult(Object lastResult, StewardAnswer answer) {
			MallServiceFilterDialog.FilterParam filterParam = (MallServiceFilterDialog.FilterParam) lastResult;
			// FilterPrice takes the lower bound first and the upper bound second.
			filterParam.price = new MallServiceFilterDialog.FilterPrice(0, 1000);
			return filterParam;
		}
	}), new StewardAnswer().option("1000-2000").resultAction(new StewardAnswer.ResultAction() {
		@Override
		public Object onBuildResult(Object lastResult, StewardAnswer answer) {
			MallServiceFilterDialog.FilterParam filterParam = (MallServiceFilterDialog.FilterParam) lastResult;
			filterParam.price = new MallServiceFilterDialog.FilterPrice(1000, 2000);
			return filterParam;
		}
	}), new StewardAnswer().option("2000-3000").resultAction(new StewardAnswer.ResultAction() {
		@Override
		public Object onBuildResult(Object lastResult, StewardAnswer answer) {
			MallServiceFilterDialog.FilterParam filterParam = (MallServiceFilterDialog.FilterParam) lastResult;
			filterParam.price = new MallServiceFilterDialog.FilterPrice(2000, 3000);
			return filterParam;
		}
	}), new StewardAnswer().option("3000-5000").resultAction(new StewardAnswer.ResultAction() {
		@Override
		public Object onBuildResult(Object lastResult, StewardAnswer answer) {
			MallServiceFilterDialog.FilterParam filterParam = (MallServiceFilterDialog.FilterParam) lastResult;
			filterParam.price = new MallServiceFilterDialog.FilterPrice(3000, 5000);
			return filterParam;
		}
	}), new StewardAnswer().option("5000以上").resultAction(new StewardAnswer.ResultAction() {
		@Override
		public Object onBuildResult(Object lastResult, StewardAnswer answer) {
			MallServiceFilterDialog.FilterParam filterParam = (MallServiceFilterDialog.FilterParam) lastResult;
			filterParam.price = new MallServiceFilterDialog.FilterPrice(5000, Integer.MAX_VALUE);
			return filterParam;
		}
	}));

	/**
	 * End of the photo, hotel and trip branches, where the user confirms they want an adviser.
	 */
	private final StewardQuestion QUESTION_RESULT_ORDER_0 = new StewardQuestion().question("恭喜主人，小喵为主人准备了3套最适合你的方案，快召唤顾问去挑选吧！").itemPerLine(2).answers(new StewardAnswer().option("召唤顾问").answer("出来吧，我的喵神！！").selectAction(new StewardAnswer.SelectAction() {
		@Override
		public void onSelect(final StewardController controller, final StewardAnswer answer) {
			// The answer echo and the next question appear only after login succeeds.
			// QUESTION_RESULT_ORDER_1 then builds the result, which relies on the logged-in user.
			controller.login(new StewardController.LoginAction() {
				@Override
				public void onLoginSuccess() {
					controller.showAnswer(answer);
					controller.showQuestion(QUESTION_RESULT_ORDER_1);
				}
			});
			// Outside the login callback, so the event is recorded on every tap even if login does
			// not complete.
			ZhugeUtil.track(controller.getContext(), "管家-提交咨询");
		}
	}));

	/**
	 * Showing this question triggers the submission. Its pre-show hook builds the result and
	 * routes it by its runtime type.
	 */
	private final StewardQuestion QUESTION_RESULT_ORDER_1 = new StewardQuestion().question("喵~~~请求已传达，请稍等！").description("顾问将在24小时内向您致电。").itemPerLine(2).preShowAction(new StewardQuestion.PreShowAction() {
		@Override
		public boolean onPreShow(final StewardController controller) {
			// Runs every result action of the chosen answers in order, starting from the object
			// created in QUESTION_2.
			Object result = controller.buildResult();
			// A mall FilterParam matches neither branch. The mall path ends at
			// QUESTION_RESULT_LIST_0 instead.
			if (result instanceof MiniPhotoConsultOrder) {
				final MiniPhotoConsultOrder photoOrder = (MiniPhotoConsultOrder) result;
				controller.login(new StewardController.LoginAction() {
					@Override
					public void onLoginSuccess() {
						postPhotoOrder(controller, photoOrder);
					}
				});
			} else if (result instanceof MiniHotelConsultOrder) {
				final MiniHotelConsultOrder hotelOrder = (MiniHotelConsultOrder) result;
				// -2 marks a city without hotel business: open the hotel search instead of posting an order
				if (hotelOrder.getInterestedHotelId4() == -2) {
					// The city is stored globally before the search screen opens with the filters
					// taken from the answers.
					CityUtil.setCity(hotelOrder.getChosenCity());
					HotelSearchResultActivity.start(controller.getContext(), buildHotelSearchParam(hotelOrder));
				} else {
					controller.login(new StewardController.LoginAction() {
						@Override
						public void onLoginSuccess() {
							postHotelOrder(controller, hotelOrder);
						}
					});
				}
			}
			return false;
		}
	});

	/**
	 * End of the mall branch. It opens the mall screen filtered by the collected category, option
	 * and price.
	 */
	private final StewardQuestion QUESTION_RESULT_LIST_0 = new StewardQuestion().question("恭喜主人，小喵已找到符合条件的婚礼摄影服务！").itemPerLine(2).answers(new StewardAnswer().option("马上去挑选").selectAction(new StewardAnswer.SelectAction() {
		@Override
		public void onSelect(StewardController controller, StewardAnswer answer) {
			// The cast holds because only the mall branch leads here, and its result root is a
			// FilterParam.
			MallServiceFilterDialog.FilterParam filterParam = (MallServiceFilterDialog.FilterParam) controller.buildResult();
			MallMainActivity.start(controller.getContext(), filterParam.option.getServiceCategory(), filterParam);
		}
	}));

	/**
	 * Pass-through result for the "not decided" answers, so the object moves on unchanged and the
	 * field keeps its prior value.
	 */
	private class LastResultAction implements StewardAnswer.ResultAction {
		@Override
		public Object onBuildResult(Object lastResult, StewardAnswer answer) {
			return lastResult;
		}
	}

	/**
	 * Callback that receives the date picked in selectWeddingDate.
	 */
	private interface DateSelectAction {
		public void onDateSelect(Date weddingDate);
	}

	/**
	 * Builds the countdown form of QUESTION_1, which uses a custom view instead of answer buttons
	 * and moves on to QUESTION_2 as soon as it is shown.
	 */
	private StewardQuestion buildWeddingDateQuestion() {
		return new StewardQuestion().buildViewAction(new StewardQuestion.BuildViewAction() {
			@Override
			public View onBuildView(StewardController controller) {
				// Reads the user's wedding date each time the view is built. After postWeddingDate
				// replaces the user, the new date is used.
				return buildWeddingDateView(controller, DalneLixApplicationLike.user.getWeddingDate());
			}
		}).postShowAction(new StewardQuestion.PostShowAction() {
			@Override
			public void onPostShow(StewardController controller) {
				controller.showQuestion(QUESTION_2);
			}
		});
	}

	/**
	 * Inflates the wedding-date card and fills its title with either a countdown or a
	 * congratulation. It wires the "wrong date" control to pick and post a new date.
	 */
	private View buildWeddingDateView(final StewardController controller, final Date weddingDate) {
		final Context context = controller.getContext();
		View rootView = LayoutInflater.from(context).inflate(R.layout.steward_question_wedding_date, null);
		TextView titleTV = (TextView) rootView.findViewById(R.id.steward_question_wedding_date_title);
		TextView wrongTV = (TextView) rootView.findViewById(R.id.steward_question_wedding_date_wrong);
		// Whole minutes until the wedding, truncated by integer division. The picker builds dates
		// at local midnight, so on the wedding day itself the value is already negative.
		long minutes = (weddingDate.getTime() - new Date().getTime()) / (1000 * 60);
		String titleText;
		Spannable span;
		int day, hour, minute;
		// A value of zero or below means the date has arrived or passed, and the congratulation
		// text is shown instead.
		if (minutes > 0) {
			day = (int) (minutes / (24 * 60));
			hour = (int) ((minutes / 60) % 24);
			// Example: a wedding 2 days, 3 hours and 5 minutes away gives minutes = 3065. Then day
			// = 3065 / 1440 = 2, hour = (3065 / 60) % 24 = 51 % 24 = 3, and minute = 3065 - 2880 -
			// 180 = 5.
			minute = (int) (minutes - day * 24 * 60 - hour * 60);
			// Both titles begin with the same 8-character prefix, so span indices 8 to 18 cover
			// the 10-character year-month-day date in either branch. Changing the prefix text
			// moves the highlight.
			titleText = String.format("主人，您的婚期是%1$tY-%1$tm-%1$td\n还剩下 %2$d天%3$d小时%4$d分钟！", weddingDate, day, hour, minute);
			span = new SpannableString(titleText);
		} else {
			titleText = String.format("主人，您的婚期是%1$tY-%1$tm-%1$td\n新婚快乐，祝百年好合！", weddingDate);
			span = new SpannableString(titleText);
		}
		// highlight the date part of the title
		span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_main_color)), 8, 18, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		titleTV.setText(span);

		// Lets the user correct the date. The new value goes through postWeddingDate, which
		// rebuilds and re-shows QUESTION_1.
		wrongTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectWeddingDate(context, new DateSelectAction() {
					@Override
					public void onDateSelect(Date weddingDate) {
						postWeddingDate(weddingDate, controller);
					}
				});
			}
		});
		return rootView;
	}

	/**
	 * Picks one of three tips. Math.random() is below 1.0, so the index is always 0, 1 or 2, and
	 * the empty default is never returned.
	 */
	private String randomTip1() {
		String tip = "";
		switch ((int) (Math.random() * 3)) {
			case 0:
				tip = "好哒！小喵记下啦！";
				break;
			case 1:
				tip = "主人么么哒！";
				break;
			case 2:
				tip = "OK！喵喵知道啦！";
				break;
		}
		return tip;
	}

	/**
	 * Same scheme with five tips. Index 0 to 4 covers every case.
	 */
	private String randomTip2() {
		String tip = "";
		switch ((int) (Math.random() * 5)) {
			case 0:
				tip = "哎哟，不错哦！";
				break;
			case 1:
				tip = "啊哈~";
				break;
			case 2:
				tip = "小喵也喜欢！";
				break;
			case 3:
				tip = "Bingo!";
				break;
			case 4:
				tip = "Get!";
				break;
		}
		return tip;
	}

	/**
	 * Opens a date picker set to today. The date is reported only when the custom "完成" button is
	 * pressed.
	 */
	private void selectWeddingDate(Context context, final DateSelectAction action) {
		Calendar calendar = Calendar.getInstance();
		// The set listener is null because the positive button is replaced below and reads the
		// picker directly.
		final DatePickerDialog dateDialog = new DatePickerDialog(context, null, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		dateDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DatePicker datePicker = dateDialog.getDatePicker();
				int year = datePicker.getYear();
				int month = datePicker.getMonth();
				int day = datePicker.getDayOfMonth();
				// The deprecated Date constructor takes the year minus 1900 and a zero-based
				// month, matching DatePicker.getMonth(). The time is local midnight.
				Date date = new Date(year - 1900, month, day);
				action.onDateSelect(date);
			}
		});
		dateDialog.show();
	}

	/**
	 * Saves a new wedding date to the user profile in two server steps. On success it swaps the
	 * current user and rebuilds QUESTION_1 as the countdown view. A failure in either step offers
	 * a retry that repeats the whole call with the same date.
	 */
	private void postWeddingDate(final Date weddingDate, final StewardController controller) {
		// Works on a clone so that DalneLixApplicationLike.user changes only after the server
		// confirms the update.
		final MiniCustomer newCustomer = DalneLixApplicationLike.user.clone();
		newCustomer.setWeddingDate(weddingDate);
		// The clone is sent with an empty head image name. The current user's name is copied back
		// before the clone replaces the user.
		newCustomer.setHeadImageFileName("");
		controller.showLoading();
		// The customer update request is sent only after updateUserProfile reports success.
		AppUtil.updateUserProfile(newCustomer, null, new AppUtil.EventListener() {
			@Override
			public void onSuccess() {
				AppClient.post("/customer/update", newCustomer, null, new ObjectHttpResponseHandler<Boolean>(Boolean.class) {
					@Override
					public void onFailure() {
						controller.hideLoading();
						controller.showRetry(new StewardController.RetryAction() {
							@Override
							public void onRetry() {
								postWeddingDate(weddingDate, controller);
							}
						});
					}

					@Override
					public void onSuccess(Boolean response) {
						// A false response goes through the same failure path and retry.
						if (response) {
							newCustomer.setHeadImageFileName(DalneLixApplicationLike.user.getHeadImageFileName());
							DalneLixApplicationLike.user = newCustomer;

							controller.hideLoading();
							// The old QUESTION_1 is removed before the field is reassigned,
							// because afterwards this code no longer holds a reference to it.
							controller.removeQuestion(QUESTION_1);
							QUESTION_1 = buildWeddingDateQuestion();
							controller.showQuestion(QUESTION_1);
						} else {
							onFailure();
						}
					}
				});
			}

			@Override
			public void onFailure() {
				controller.hideLoading();
				controller.showRetry(new StewardController.RetryAction() {
					@Override
					public void onRetry() {
						postWeddingDate(weddingDate, controller);
					}
				});
			}
		});
	}

	/**
	 * Loads the hotel cities, turns each into an answer, and shows QUESTION_HOTEL_0 with them.
	 * Failure and an empty list both lead to a retry.
	 */
	private void getHotelCityData(final StewardController controller) {
		controller.showLoading();
		AppClient.get("/butler/hotelCity", null, new ObjectListHttpResponseHandler<MiniCity>(MiniCity.class) {
			@Override
			public void onFailure() {
				controller.hideLoading();
				controller.showRetry(new StewardController.RetryAction() {
					@Override
					public void onRetry() {
						getHotelCityData(controller);
					}
				});
			}

			@Override
			public void onSuccess(List<MiniCity> response) {
				// A null or empty list is treated as a failure, so the question is never shown
				// without answers.
				if (response != null && !response.isEmpty()) {
					StewardAnswer[] answers = new StewardAnswer[response.size()];
					for (int i = 0; i < response.size(); i++) {
						// Captured as final for the result action, which needs hotelBusiness as
						// well as the name.
						final MiniCity city = response.get(i);
						answers[i] = new StewardAnswer().option(city.getCity()).answer("%s。").selectAction(new StewardAnswer.SelectAction() {
							@Override
							public void onSelect(StewardController controller, StewardAnswer answer) {
								controller.showAnswer(answer);
								controller.showQuestion(QUESTION_HOTEL_1);
								ZhugeUtil.trackWithParams(controller.getContext(), "管家-服务子选项", "选项", "婚宴城市");
							}
						}).resultAction(new StewardAnswer.ResultAction() {
							@Override
							public Object onBuildResult(Object lastResult, StewardAnswer answer) {
								MiniHotelConsultOrder order = (MiniHotelConsultOrder) lastResult;
								order.setChosenCity(city.getCity());
								// A city with no hotel business flags the order with -2, which
								// QUESTION_RESULT_ORDER_1 checks before submitting.
								if (city.getHotelBusiness() == null) {
									order.setInterestedHotelId4(-2);
								}
								return order;
							}
						});
					}
					// Replaces any answers from an earlier load, so a retry does not duplicate
					// them.
					QUESTION_HOTEL_0.answers(answers);
					controller.hideLoading();
					controller.showQuestionAbsolutely(QUESTION_HOTEL_0);
				} else {
					onFailure();
				}
			}
		});
	}

	/**
	 * Loads the districts of the given city into QUESTION_HOTEL_1. The retry reuses the same city.
	 */
	private void getHotelDistrictData(final StewardController controller, final String city) {
		controller.showLoading();
		RequestParams params = new RequestParams();
		// The city name comes from the answer given to QUESTION_HOTEL_0.
		params.put("hotelCity", city);
		AppClient.get("/butler/hotelDistrict", params, new ObjectListHttpResponseHandler<String>(String.class) {
			@Override
			public void onFailure() {
				controller.hideLoading();
				controller.showRetry(new StewardController.RetryAction() {
					@Override
					public void onRetry() {
						getHotelDistrictData(controller, city);
					}
				});
			}

			@Override
			public void onSuccess(List<String> response) {
				if (response != null && !response.isEmpty()) {
					StewardAnswer[] answers = new StewardAnswer[response.size()];
					for (int i = 0; i < response.size(); i++) {
						String district = response.get(i);
						answers[i] = new StewardAnswer().option(district).answer("%s。").selectAction(new StewardAnswer.SelectAction() {
							@Override
							public void onSelect(StewardController controller, StewardAnswer answer) {
								controller.showAnswer(answer);
								controller.showQuestion(QUESTION_HOTEL_2);
								ZhugeUtil.trackWithParams(controller.getContext(), "管家-服务子选项", "选项", "婚宴区域");
							}
						}).resultAction(new StewardAnswer.ResultAction() {
							@Override
							public Object onBuildResult(Object lastResult, StewardAnswer answer) {
								MiniHotelConsultOrder order = (MiniHotelConsultOrder) lastResult;
								// Stores the district, which buildHotelSearchParam copies only
								// when it is non-empty.
								order.setChosenDistrict(answer.getOption());
								return order;
							}
						});
					}
					QUESTION_HOTEL_1.answers(answers);
					controller.hideLoading();
					controller.showQuestionAbsolutely(QUESTION_HOTEL_1);
				} else {
					onFailure();
				}
			}
		});
	}

	/**
	 * Loads the trip cities into QUESTION_TRIP_0 using the same load, fill and show pattern as the
	 * hotel cities.
	 */
	private void getTripCityData(final StewardController controller) {
		controller.showLoading();
		AppClient.get("/butler/tripCity", null, new ObjectListHttpResponseHandler<String>(String.class) {
			@Override
			public void onFailure() {
				controller.hideLoading();
				controller.showRetry(new StewardController.RetryAction() {
					@Override
					public void onRetry() {
						getTripCityData(controller);
					}
				});
			}

			@Override
			public void onSuccess(List<String> response) {
				if (response != null && !response.isEmpty()) {
					StewardAnswer[] answers = new StewardAnswer[response.size()];
					for (int i = 0; i < response.size(); i++) {
						String city = response.get(i);
						// Each city answer sets chosenCity on the order created by the trip answer
						// of QUESTION_2.
						answers[i] = new StewardAnswer().option(city).answer("%s不错哦！").selectAction(new StewardAnswer.SelectAction() {
							@Override
							public void onSelect(StewardController controller, StewardAnswer answer) {
								controller.showAnswer(answer);
								controller.showQuestion(QUESTION_TRIP_1);
								ZhugeUtil.trackWithParams(controller.getContext(), "管家-服务子选项", "选项", "旅拍城市");
							}
						}).resultAction(new StewardAnswer.ResultAction() {
							@Override
							public Object onBuildResult(Object lastResult, StewardAnswer answer) {
								MiniPhotoConsultOrder order = (MiniPhotoConsultOrder) lastResult;
								order.setChosenCity(answer.getOption());
								return order;
							}
						});
					}
					QUESTION_TRIP_0.answers(answers);
					controller.hideLoading();
					controller.showQuestionAbsolutely(QUESTION_TRIP_0);
				} else {
					onFailure();
				}
			}
		});
	}

	/**
	 * Loads the service types for one category into QUESTION_MALL_1. The category is also kept for
	 * the retry.
	 */
	private void getMallTypeData(final StewardController controller, final MiniMallService.ServiceCategory category) {
		controller.showLoading();
		RequestParams params = new RequestParams();
		// The category comes from the tag of the answer chosen in QUESTION_MALL_0.
		params.put("category", category);
		AppClient.get("/mallService/serviceType", params, new ObjectListHttpResponseHandler<MiniServicePredefineOption>(MiniServicePredefineOption.class) {
			@Override
			public void onFailure() {
				controller.hideLoading();
				controller.showRetry(new StewardController.RetryAction() {
					@Override
					public void onRetry() {
						getMallTypeData(controller, category);
					}
				});
			}

			@Override
			public void onSuccess(List<MiniServicePredefineOption> response) {
				if (response != null && !response.isEmpty()) {
					StewardAnswer[] answers = new StewardAnswer[response.size()];
					for (int i = 0; i < response.size(); i++) {
						MiniServicePredefineOption option = response.get(i);
						answers[i] = new StewardAnswer().option(option.getName())
								.answer("%s。")
								.tag(option)
								.selectAction(new StewardAnswer.SelectAction() {
									@Override
									public void onSelect(StewardController controller, StewardAnswer answer) {
										controller.showAnswer(answer);
										controller.showQuestion(QUESTION_MALL_2);
										ZhugeUtil.trackWithParams(controller.getContext(), "管家-服务子选项", "选项", "服务类型");
									}
								}).resultAction(new StewardAnswer.ResultAction() {
									@Override
									public Object onBuildResult(Object lastResult, StewardAnswer answer) {
										MallServiceFilterDialog.FilterParam filterParam = (MallServiceFilterDialog.FilterParam) lastResult;
										// The category is read before the option is replaced,
										// because the server option placed in the tag replaces the
										// filter's option object. It is then written onto that tag
										// object.
										MiniMallService.ServiceCategory serviceCategory = filterParam.option.getServiceCategory();
										filterParam.option = (MiniServicePredefineOption) answer.getTag();
										filterParam.option.setServiceCategory(serviceCategory);
										return filterParam;
									}
								});
					}
					QUESTION_MALL_1.answers(answers);
					controller.hideLoading();
					controller.showQuestionAbsolutely(QUESTION_MALL_1);
				} else {
					onFailure();
				}
			}
		});
	}

	/**
	 * Submits a photo or trip consult order with the user's mobile number as an extra parameter.
	 * Success shows QUESTION_RESULT_ORDER_1, and failure offers a retry with the same order.
	 */
	private void postPhotoOrder(final StewardController controller, final MiniPhotoConsultOrder photoOrder) {
		controller.showLoading();
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Needs a logged-in user, which the login wrapper in QUESTION_RESULT_ORDER_1 provides.
		params.put("mobile", DalneLixApplicationLike.user.getMobile());
		AppClient.post("/photoConsultOrder", photoOrder, params, new ObjectHttpResponseHandler<String>(String.class) {
			@Override
			public void onSuccess(String response) {
				// Only the exact string "success" counts. Any other reply is handled as a failure.
				if ("success".equals(response)) {
					controller.hideLoading();
					ZhugeUtil.trackWithParams(controller.getContext(), "结婚管家预约", "服务", "摄影");
					controller.showQuestionAbsolutely(QUESTION_RESULT_ORDER_1);
				} else {
					onFailure();
				}
			}

			@Override
			public void onFailure() {
				controller.hideLoading();
				controller.showRetry(new StewardController.RetryAction() {
					@Override
					public void onRetry() {
						postPhotoOrder(controller, photoOrder);
					}
				});
			}
		});
	}

	/**
	 * Submits a hotel consult order, following the same flow as postPhotoOrder but to a different
	 * path and with a Boolean reply.
	 */
	private void postHotelOrder(final StewardController controller, final MiniHotelConsultOrder hotelOrder) {
		controller.showLoading();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", DalneLixApplicationLike.user.getMobile());
		AppClient.post("/order", hotelOrder, params, new ObjectHttpResponseHandler<Boolean>(Boolean.class) {
			@Override
			public void onSuccess(Boolean response) {
				// A false reply is routed to the failure branch and its retry.
				if (response) {
					controller.hideLoading();
					ZhugeUtil.trackWithParams(controller.getContext(), "结婚管家预约", "服务", "酒店");
					controller.showQuestionAbsolutely(QUESTION_RESULT_ORDER_1);
				} else {
					onFailure();
				}
			}

			@Override
			public void onFailure() {
				controller.hideLoading();
				controller.showRetry(new StewardController.RetryAction() {
					@Override
					public void onRetry() {
						postHotelOrder(controller, hotelOrder);
					}
				});
			}
		});
	}

	/**
	 * Turns the hotel answers into search filters for cities without hotel business, where no
	 * order is submitted.
	 */
	private MiniHotelParam buildHotelSearchParam(MiniHotelConsultOrder hotelOrder) {
		MiniHotelParam result = new MiniHotelParam();
		// The hotel type stored in chosenGoodDay becomes one boolean flag. A value that matches
		// none of the labels sets no flag.
		if (hotelOrder.getChosenGoodDay() != null) {
			switch (hotelOrder.getChosenGoodDay()) {
				case "四五星级":
					result.miniHotelParam.setStarHotel(true);
					break;
				case "特色酒店":
					result.miniHotelParam.setUniqueHotel(true);
					break;
				case "西餐场地":
					result.miniHotelParam.setWesternFood(true);
					break;
				case "户外场地":
					result.miniHotelParam.setOutdoor(true);
					break;
			}
		}
		// A pair with both bounds at 0 counts as unset and is not copied. Any band with a nonzero
		// bound is copied in full.
		if (hotelOrder.getMinPricePerTable() != 0 || hotelOrder.getMaxPricePerTable() != 0) {
			result.miniHotelParam.setMinPricePerTable(hotelOrder.getMinPricePerTable());
			result.miniHotelParam.setMaxPricePerTable(hotelOrder.getMaxPricePerTable());
		}
		if (hotelOrder.getMinTableCount() != 0 || hotelOrder.getMaxTableCount() != 0) {
			result.miniHotelParam.setMinTableCount(hotelOrder.getMinTableCount());
			result.miniHotelParam.setMaxTableCount(hotelOrder.getMaxTableCount());
		}
		// An empty or null district is left unset.
		if (!TextUtils.isEmpty(hotelOrder.getChosenDistrict())) {
			result.miniHotelParam.setDistrict(hotelOrder.getChosenDistrict());
		}
		return result;
	}

}
