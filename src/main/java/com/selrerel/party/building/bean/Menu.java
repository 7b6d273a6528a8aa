/*
 * Fetches and holds a four-level menu tree for one menu id. getMenu builds a ProgressSubscriber
 * with both flags set to true and passes it, with menuId, to HttpMethods.Method.get().getMenu. The
 * subscriber's listener sends the parsed Menu to onSuccess when error is "0" and to onFailure
 * otherwise. The tree runs from Menu.row to MenuItem, from MenuItem.child to MenuChild, from
 * MenuChild.child to MenuMore and from MenuMore.child to MenuLast. Each level repeats img,
 * operate, menu_name, grade and menu_id.
 */
package com.selrerel.party.building.bean;

import android.content.Context;

import com.briletra.http.ProgressSubscriber;
import com.briletra.http.listener.SubscriberListener;
import com.selrerel.party.building.R;
import com.selrerel.party.building.callback.HttpMethods;
import com.selrerel.party.building.callback.ResultListener;

import java.io.Serializable;
import java.util.List;

/**
 * Menu tree under one menu id. Menu and every nested class implement Serializable, so the whole
 * tree can be serialized as one object. Any new nested type must also implement it, or serializing
 * a Menu throws NotSerializableException.
 */
public class Menu implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized Menu data readable after compatible field changes.
	 * Changing this number makes reading older serialized data fail with InvalidClassException.
	 * The same holds for the UID of each nested class.
	 */
	private static final long serialVersionUID = -8520593473846442587L;
	private String msg;
	private String error;
	private List<MenuItem> row;

	/**
	 * menuId is a String here, unlike the int ids in the list requests, and no token is sent; the
	 * value goes to HttpMethods unchanged.
	 */
	public static void getMenu(Context context, String menuId, final ResultListener<Menu> listener) {
		ProgressSubscriber<Menu> subscriber = new ProgressSubscriber<>(context, new SubscriberListener<Menu>() {
			@Override
			public void onNext(Menu entity) {
				// error "0" means success
				if ("0".equals(entity.getError())) {
					listener.onSuccess(entity);
				} else {
					// As in the other fetchers, a non-zero error such as "3" becomes onFailure(3,
					// msg), so the error value must be a decimal integer.
					listener.onFailure(Integer.valueOf(entity.getError()), entity.getMsg());
				}
			}

			@Override
			public void onError(int errorCode, String msg) {
				// Subscriber-level failures bypass the error check and reach the caller with the
				// subscriber's own code.
				listener.onFailure(errorCode, msg);
			}
		}, true, true, context.getString(R.string.layout_dialog_loading));
		HttpMethods.Method.get().getMenu(menuId, subscriber);
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public List<MenuItem> getRow() {
		return row;
	}

	public void setRow(List<MenuItem> row) {
		this.row = row;
	}

	/**
	 * Top level of the tree. grade is stored on each node rather than derived from its depth, so
	 * nothing here keeps a child's grade consistent with its parent's.
	 */
	public static class MenuItem implements Serializable{
		private static final long serialVersionUID = -1747695620125562519L;
		private String img;
		private int operate;
		private String menu_name;
		private int grade;
		private int menu_id;
		/**
		 * child and the other list fields start as null and stay null unless the response fills
		 * them, so walking the tree needs a null check at each level.
		 */
		private List<MenuChild> child;

		public String getImg() {
			return img;
		}

		public void setImg(String img) {
			this.img = img;
		}

		public int getOperate() {
			return operate;
		}

		public void setOperate(int operate) {
			this.operate = operate;
		}

		public String getMenu_name() {
			return menu_name;
		}

		public void setMenu_name(String menu_name) {
			this.menu_name = menu_name;
		}

		public int getGrade() {
			return grade;
		}

		public void setGrade(int grade) {
			this.grade = grade;
		}

		public int getMenu_id() {
			return menu_id;
		}

		public void setMenu_id(int menu_id) {
			this.menu_id = menu_id;
		}

		public List<MenuChild> getChild() {
			return child;
		}

		public void setChild(List<MenuChild> child) {
			this.child = child;
		}

		/**
		 * Second level. It has the same five fields as MenuItem, but its child list holds
		 * MenuMore, so the levels cannot be swapped even though their fields match.
		 */
		public static class MenuChild implements Serializable {
			private static final long serialVersionUID = -8185408435173680259L;
			private String img;
			private int operate;
			private String menu_name;
			private int grade;
			private int menu_id;
			private List<MenuMore> child;

			public String getImg() {
				return img;
			}

			public void setImg(String img) {
				this.img = img;
			}

			public int getOperate() {
				return operate;
			}

			public void setOperate(int operate) {
				this.operate = operate;
			}

			public String getMenu_name() {
				return menu_name;
			}

			public void setMenu_name(String menu_name) {
				this.menu_name = menu_name;
			}

			public int getGrade() {
				return grade;
			}

			public void setGrade(int grade) {
				this.grade = grade;
			}

			public int getMenu_id() {
				return menu_id;
			}

			public void setMenu_id(int menu_id) {
				this.menu_id = menu_id;
			}

			public List<MenuMore> getChild() {
				return child;
			}

			public void setChild(List<MenuMore> child) {
				this.child = child;
			}

			public static class MenuMore implements Serializable {
				private static final long serialVersionUID = 2824287423635245089L;
				private String img;
				private int operate;
				private String menu_name;
				private int grade;
				private int menu_id;
				/**
				 * MenuMore is the only level that adds images and title next to img; both are
				 * plain Strings that this class does not parse.
				 */
				private String images;
				private String title;
				private List<MenuLast> child;

				public String getImg() {
					return img;
				}

				public void setImg(String img) {
					this.img = img;
				}

				public int getOperate() {
					return operate;
				}

				public void setOperate(int operate) {
					this.operate = operate;
				}

				public String getMenu_name() {
					return menu_name;
				}

				public void setMenu_name(String menu_name) {
					this.menu_name = menu_name;
				}

				public int getGrade() {
					return grade;
				}

				public void setGrade(int grade) {
					this.grade = grade;
				}

				public int getMenu_id() {
					return menu_id;
				}

				public void setMenu_id(int menu_id) {
					this.menu_id = menu_id;
				}

				public String getImages() {
					return images;
				}

				public void setImages(String images) {
					this.images = images;
				}

				public String getTitle() {
					return title;
				}

				public void setTitle(String title) {
					this.title = title;
				}

				public List<MenuLast> getChild() {
					return child;
				}

				public void setChild(List<MenuLast> child) {
					this.child = child;
				}

				/**
				 * Last level of the tree. MenuLast has no child field, so these types allow at
				 * most four levels of items below Menu.
				 */
				public static class MenuLast implements Serializable {
					private static final long serialVersionUID = 1772115056910083392L;
					private String img;
					private int operate;
					private String menu_name;
					private int grade;
					private int menu_id;

					public String getImg() {
						return img;
					}

					public void setImg(String img) {
						this.img = img;
					}

					public int getOperate() {
						return operate;
					}

					public void setOperate(int operate) {
						this.operate = operate;
					}

					public String getMenu_name() {
						return menu_name;
					}

					public void setMenu_name(String menu_name) {
						this.menu_name = menu_name;
					}

					public int getGrade() {
						return grade;
					}

					public void setGrade(int grade) {
						this.grade = grade;
					}

					public int getMenu_id() {
						return menu_id;
					}

					public void setMenu_id(int menu_id) {
						this.menu_id = menu_id;
					}
				}
			}
		}
	}
}
