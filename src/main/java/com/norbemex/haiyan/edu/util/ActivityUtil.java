/*
 * Keeps one shared stack of live activities so code can finish every activity of one class, all
 * but the bottom one, or all of them before killing the process. Each activity must add itself
 * when created and remove itself in finish(); the finishing loops depend on that removal.
 */
package com.norbemex.haiyan.edu.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

public class ActivityUtil
{
	private static ActivityUtil instance=null; 		// Activity管理器实例
	private static Stack<Activity>activityList;		// Activity的一个栈
	
	private ActivityUtil()
	{
		activityList=new Stack<Activity>();
	}
	
	/**
	 * 获取堆栈管理器实例
	 * @return ActivityUtil实例对象
	 * */
	public static ActivityUtil getInstance()
	{
		if(instance==null)
		{
			instance=new ActivityUtil();
		}
		return instance;
	}
	
	/**
	 * 添加Activity到堆栈中
	 * @param activity 当前活动的Activity对象
	 * */
	public void addActivity(Activity activity)
	{
		// Duplicates are ignored, so repeated calls keep a single entry.
		if(!activityList.contains(activity))
		{
			activityList.add(activity);
		}
	}
	
	/**
	 * 从堆栈中删除Activity
	 * @param activity 需要从堆栈中删除的Activity对象
	 * */
	public void delActivity(Activity activity)
	{
		for(int i=0;i<activityList.size();i++)
		{
			// Compared by identity; only the first match is removed, and an activity not in the
			// stack is a no-op.
			if(activity==activityList.elementAt(i))
			{
				activityList.remove(i);
				break;
			}
		}
	}
	
	/**
	 * 按制定的Activity类名在堆栈中查找对应的对象，并结束运行
	 * @param clazz 要结束的Activity的类名
	 * */
	public void finishActivity(Class<? extends Activity> clazz)
	{
		// Matches are gathered first because finish() removes them from activityList, which would
		// shift indices mid-scan.
		ArrayList<Activity> clazzList=new ArrayList<Activity>();
		int i=0;
		for(i=0;i<activityList.size();i++)
		{
			// Exact class names are compared, so subclasses of clazz do not match.
			if(activityList.elementAt(i).getClass().getName().equals(clazz.getName()))
			{
				clazzList.add(activityList.elementAt(i));
			}
		}
		for(i=0;i<clazzList.size();i++)
		{
			clazzList.get(i).finish();
		}
	}
	
	/**
	 * 获取Activity堆栈中Activity的数量
	 * @return 返回堆栈中Activity的数量
	 * */
	public int getActivityCount()
	{
		return activityList.size();
	}
	
	/**
	 * 只保留首页Activity，其他Activity全部从堆栈中删除，并结束Activity
	 * */
	public void finishAllExceptMainActivity()
	{
		// Finishes from the top until one entry is left; this ends only if each finish() removes
		// its activity from the stack.
		while (!activityList.isEmpty() && activityList.size()>1)
		{
			(activityList.get(activityList.size()-1)).finish();
		}
	}
	
	/**
	 * 删除堆栈中所有的Activity，并结束进程
	 * */
	public void exitApplication()
	{
		//从集合中移除全部Activity	
		while (!activityList.isEmpty()) 
		{
			(activityList.get(0)).finish();
		}
		//从系统中KILL掉应用程序
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
