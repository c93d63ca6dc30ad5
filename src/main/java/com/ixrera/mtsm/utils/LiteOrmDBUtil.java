package com.ixrera.mtsm.utils;

import com.ixrera.util.SharePreferenceUtil;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.util.Collection;
import java.util.List;

import org.obvelia.mtsm.ui.MtsmApplication;

/**
 * Holds one shared LiteOrm whose database file is named per corp and user, so each login gets its
 * own store.
 */
public class LiteOrmDBUtil {

	private static LiteOrm liteOrm;
	public static String DB_NAME;

	/**
	 * Rebuilds the instance only when the corp/user name changed; calling again with the same
	 * login keeps the open instance.
	 */
	public static void createDb() {
		SharePreferenceUtil mSpUtil = MtsmApplication.getInstance()
				.getSpUtil();
		String corpid = mSpUtil.getCorpId();
		String userid = mSpUtil.getUserId();
		// Plain concatenation, e.g. corp "12" and user "34" give "1234liteorm.db"; a null id
		// becomes the text "null" in the name.
		DB_NAME = corpid + userid + "liteorm.db";
		if (liteOrm != null) {
			DataBaseConfig config = liteOrm.getDataBaseConfig();
			String dbName = config.dbName;
			if (!DB_NAME.equals(dbName)) {
				liteOrm = LiteOrm.newCascadeInstance(
						UIUtils.getContext(), DB_NAME);
			}
		} else {
			liteOrm = LiteOrm.newCascadeInstance(
					UIUtils.getContext(), DB_NAME);
		}
	}

	/**
	 * Creates the database lazily on first use; after that a login switch is picked up only if
	 * createDb is called again.
	 */
	public static LiteOrm getLiteOrm() {
		if (liteOrm == null) {
			createDb();
		}
		return liteOrm;
	}

	/**
	 * 插入一条数据
	 * 
	 * @param t
	 *            数据类型泛型
	 */
	public static <T> void insert(T t) {
		getLiteOrm().save(t);
	}

	/**
	 * 插入多条数据
	 * 
	 * @param list
	 *            泛型集合
	 */
	public static <T> void insertAll(List<T> list) {
		getLiteOrm().save(list);
	}

	/**
	 * 查询指定类对应含有的所有数据
	 * 
	 * @param cla
	 *            类对象
	 * @return 符合条件的集合
	 */
	public static <T> List<T> getQueryAll(Class<T> cla) {
		return getLiteOrm().query(cla);
	}

	/**
	 * 条件查询所有
	 * 
	 * @param cla
	 *            需要查询的类
	 * @param name
	 *            查询字段
	 * @param value
	 *            查询值
	 * @return 符合条件的集合
	 */
	public static <T> List<T> getQueryByWhere(Class<T> cla, String name,
			Object[] value) {
		// The value array supplies the single "?" placeholder; the field name is pasted into SQL
		// as given.
		return getLiteOrm().query(
				new QueryBuilder<T>(cla).where(name + " =? ", value));
	}

	/**
	 * 多条件带参数查询，参数默认为and
	 * 
	 * @param cla
	 *            查询的类
	 * @param name
	 *            查询字段
	 * @param value
	 *            查询值
	 * @return 符合条件的集合
	 */
	public static <T> List<T> getQueryByWheres(Class<T> cla, String[] name,
			Object[] value) {
		// Name and value arrays are paired by index; value must be at least as long as name, and
		// an empty name array queries with no condition.
		QueryBuilder<T> queryBuilder = new QueryBuilder<T>(cla);
		for (int i = 0; i < name.length; i++) {
			// The last condition also goes through whereAnd and ends the loop, so all pairs are
			// joined with AND.
			if (i == name.length - 1) {
				queryBuilder.whereAnd(name[i] + " =? ", value[i]);
				break;
			} else {
				queryBuilder.whereAnd(name[i] + " =? ", value[i]);
			}

		}
		return getLiteOrm().query(queryBuilder);
	}

	/**
	 * 条件查询所有,带长度参数
	 * 
	 * @param cla
	 *            需要查询的类
	 * @param name
	 *            查询字段
	 * @param value
	 *            查询值
	 * @return 符合条件的集合
	 */
	public static <T> List<T> getQueryByWhereLength(Class<T> cla, String name,
			Object[] value, int start, int length) {
		return getLiteOrm().query(
				new QueryBuilder<T>(cla).where(name + "=?", value).limit(start,
						length));
	}

	/**
	 * 删除一条数据
	 * 
	 * @param data
	 *            需要删除的数据
	 */
	public static void delete(Object data) {
		getLiteOrm().delete(data);

	}

	/**
	 * 删除一个集合数据
	 * 
	 * @param data
	 *            需要删除的集合
	 */
	public static <T> void deletes(Collection<T> data) {
		getLiteOrm().delete(data);
	}

	/**
	 * 删除指定类所有数据
	 * 
	 * @param cla
	 *            删除的类
	 */
	public static <T> void deleteAll(Class<T> cla) {
		getLiteOrm().deleteAll(cla);
	}

	/**
	 * 更新一条数据
	 * 
	 * @param t
	 *            泛型对象
	 */
	public static <T> void update(T t) {
		// Replace lets a conflicting row be overwritten instead of failing the update.
		getLiteOrm().update(t, ConflictAlgorithm.Replace);
	}

	/**
	 * 更新指定数据集合
	 * 
	 * @param list
	 *            需要更新的数据集合
	 */
	public static <T> void updateALL(List<T> list) {
		getLiteOrm().update(list);
	}

}
