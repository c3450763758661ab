/*
 * Opens the app's SQLite database through ORMLite. On first run it creates eight entity tables and
 * seeds two user types. When the version number rises, it drops all eight tables and recreates
 * them. Each get...Dao method fetches its DAO once and keeps it in a field for later calls.
 * Besides the mapped tables, it runs raw SQL to build per-user message tables named by MsgTablet,
 * and a per-user image table and view whose names it stores in UserImgTable's static fields.
 */
package com.syrorio.hellobaby.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.syrorio.hellobaby.bean.NoteDiaryBen;
import com.syrorio.hellobaby.util.LogPrint;

import java.sql.SQLException;

public class DbHelper extends OrmLiteSqliteOpenHelper {
	
	private static final String DATA_NAME="com_hellobaby.db";
	/**
	 * Raising this value makes onUpgrade run on existing installs, which wipes every row in the
	 * mapped tables.
	 */
	private static final int DATABASE_VISION=4;
	
	private Dao<YearTable,Integer> yearDao=null;//nian 
	private Dao<MonthTable,Integer> monthDao=null;// yue fen
	private Dao<ShuoShuoTable, Integer> shuoshuoDao=null;//日记 
	private Dao<User, Integer> userDao=null;
	private Dao<PhotoItem, Integer> photoItemDao=null;
	private Dao<UserType, Integer> userTypeDao=null;
	private Dao<PregnantBean, Integer> pregTaskDao=null;
	private Dao<NoteDiaryBen, Integer> diaryDao=null;
	public DbHelper(Context context, String databaseName,
			SQLiteDatabase.CursorFactory factory, int databaseVersion) {
		super(context, databaseName, factory, databaseVersion);
	}

	public DbHelper(Context context) {
		super(context, DATA_NAME, null, DATABASE_VISION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connections) {
		try {
			db.execSQL("PRAGMA foreign_keys = ON;");
			TableUtils.createTable(connections, YearTable.class);
			TableUtils.createTable(connections,MonthTable.class);
			TableUtils.createTable(connections, UserType.class);
			TableUtils.createTable(connections, User.class);
			TableUtils.createTable(connections, ShuoShuoTable.class);
			TableUtils.createTable(connections, PhotoItem.class);
			TableUtils.createTable(connections, PregnantBean.class);
			TableUtils.createTable(connections, NoteDiaryBen.class);
			
			// Seeds two fixed UserType rows with ids 0 and 1; if any earlier createTable throws,
			// the catch skips these inserts as well.
			UserType type=new UserType();
			type.set_id(0);
			type.set_type("怀孕妈妈");
			
			UserType momtype=new  UserType();
			momtype.set_id(1);
			momtype.set_type("宝宝妈妈");
			
			getUserTypeDao().create(type);
			getUserTypeDao().create(momtype);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Builds msg_<user>_tablet with "if not exists", so calling this again for the same user
	 * leaves the existing table and rows untouched.
	 */
	public void CreateTablet(int user) {
		try {
			this.getWritableDatabase().execSQL(MsgTablet.creatMsgTablet(user));
		} catch (android.database.SQLException e) {
			LogPrint.e("SQLException", e.toString());
		}
	}	
	public void createImgTable(SQLiteDatabase db,User user)
	{
		
		// The names built from this value are written into static fields, so every later
		// UserImgTable call uses the last user passed here.
		String imgtableIndex=user.get_id()+user.get_pwd();
		
		UserImgTable.imgTableName=quoteIdentifier("table"+imgtableIndex);
		UserImgTable.imgVIewNAME=quoteIdentifier("vieww"+imgtableIndex);
		try {
			
			db.execSQL(UserImgTable.getCreatSql());
			
			db.execSQL("CREATE VIEW IF NOT EXISTS "+UserImgTable.imgVIewNAME+" AS "+UserImgTable.getCreatViewSql());
		} catch (Exception e) {
			System.out.println(e.toString());
		} 
	}
	
	/**
	 * Wraps the name in double quotes and doubles any quote inside, so SQLite reads it as one
	 * identifier, e.g. ta"b becomes "ta""b".
	 */
	private static String quoteIdentifier(String name)
	{
		return "\""+name.replace("\"", "\"\"")+"\"";
	}
	
	public Dao<YearTable, Integer> getyearDao()
	{
		// If getDao throws, the field stays null and null is returned; the next call tries again.
		// The getters below follow the same pattern.
		if (yearDao==null) {
			try {
				yearDao=getDao(YearTable.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return yearDao;
		
	}
	
	public Dao<NoteDiaryBen, Integer> getdiaryDao()
	{
		if (diaryDao==null) {
			try {
				diaryDao=getDao(NoteDiaryBen.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return diaryDao;
		
	}
	public Dao<PregnantBean, Integer> getPregTaskDao()
	{
		if (pregTaskDao==null) {
			try {
				pregTaskDao=getDao(PregnantBean.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return pregTaskDao;
	}
	public Dao<User, Integer> getUserDao()
	{
		if (userDao==null) {
			try {
				userDao=getDao(User.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return userDao;
	}
	public Dao<PhotoItem, Integer> getPhotoItemDao()
	{
		if (photoItemDao==null) {
			try {
				photoItemDao=getDao(PhotoItem.class);
			} catch (SQLException e) {
			}
		}
		return photoItemDao;
	}
	
	public Dao<UserType, Integer> getUserTypeDao()
	{
		if (userTypeDao==null) {
			try {
				userTypeDao=getDao(UserType.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return userTypeDao;
	}
	
	public UserType getUseTypeForId(int id)
	{
		UserType userType=null;
		try {
			// Returns null both when no row has this id and when the query throws.
			userType=getUserTypeDao().queryForId(id);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		return userType;
	}
	public Dao<MonthTable, Integer> getMonthDao()
	{
		if (monthDao==null) {
			try {
				monthDao=getDao(MonthTable.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return monthDao;
		
	}
	public Dao<ShuoShuoTable, Integer> getshuosDao()
	{
		if (shuoshuoDao==null) {
			try {
				shuoshuoDao=getDao(ShuoShuoTable.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return shuoshuoDao;
		
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connections,
			int oldVersion, int newVersion) {
		try {
			// The true flag ignores errors for tables that do not exist. Message, image and view
			// tables created by raw SQL are not in this list, so they survive the upgrade.
			TableUtils.dropTable(connections, YearTable.class, true);
			TableUtils.dropTable(connections,MonthTable.class,true);
			TableUtils.dropTable(connections, UserType.class, true);
			TableUtils.dropTable(connections, User.class, true);
			TableUtils.dropTable(connections, ShuoShuoTable.class, true);
			TableUtils.dropTable(connections, PhotoItem.class, true);
			TableUtils.dropTable(connections, PregnantBean.class, true);
			TableUtils.dropTable(connections, NoteDiaryBen.class, true);
			
			this.onCreate(db, connectionSource);
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	
}
