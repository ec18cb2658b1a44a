/*
 * Models one timed task offered during a battle, built from the "task.info" text table. The
 * constructor picks a type, random when taskID is -1, and reads its request and reward arrays and
 * texts. It also rolls success up front against the type's rate. start takes the requested
 * resources from StateBattle and records the hour. tick waits TIME hours, then applies the result
 * once and switches StateBattle into its task state. Titles, names, TIME and both icon buttons are
 * static and shared, filled by the first construction.
 */
package com.ralnoria.KingdomAndroid;

import android.view.MotionEvent;

import com.ralnoria.android.util.AGButton;
import com.ralnoria.android.util.AGResources;
import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.ImageManager;
import com.ralnoria.android.util.TxtManager;
import com.ralnoria.android.util.Utils;

public class Task {
	
	public static String[] TITLES;
	public static String[] REQUEST_NAMES;
	public static String[] REWARD_NAMES;
	public static int TIME;
	
	public int type;
	public String typeName;
	public int openHour;
	public int startHour;
	public int[] request;
	public int[] reward;
	public String info;
	public String report;
	public String failReport;
	/**
	 * whether task has been started.
	 */
	public boolean isStarted;
	public boolean isFinished;
	public boolean isSuccess;
	public static AGButton btIcon;
	public static AGButton btIconWorking;
	
	public Task(int taskID) {
		if (btIcon==null) {
			btIcon= new AGButton(ImageManager.createImageFromAssets("bt_task.png"));
		}
		if (btIconWorking==null) {
			btIconWorking= new AGButton(ImageManager.createImageFromAssets("bt_task_working.png"));
		}
		TxtManager txtTask=new TxtManager("task.info");
		// TIME at 0 counts as not loaded yet, so it is read again on each construction until it is
		// non-zero.
		if (TIME==0) {
			TIME=txtTask.getInt("task.time");
		}
		if (TITLES==null) {
			TITLES=txtTask.getStrings("info.title");
		}
		if (REQUEST_NAMES==null) {
			REQUEST_NAMES=txtTask.getStrings("request.name");
		}
		if (REWARD_NAMES==null) {
			REWARD_NAMES=txtTask.getStrings("reward.name");
		}
		String[] types=txtTask.getStrings("task");
		System.out.println("there are "+types.length+" task types");
		
		isStarted=false;
		isFinished=false;
		
		if (taskID==-1) {
			// -1 asks for a random type index between 0 and types.length-1.
			taskID=Utils.createRdm(0, types.length-1);
		}
		
		type=taskID;
		typeName=types[taskID];
		// openHour records the battle hour the task was offered; startHour stays 0 until start.
		openHour= StateBattle.instance().hour;
		startHour=0;
		
		request=txtTask.getInts(typeName+".request");
		reward=txtTask.getInts(typeName+".reward");
		info=txtTask.getString(typeName+".info");
		report=txtTask.getString(typeName+".report");
		failReport=txtTask.getString(typeName+".fail");
		if (failReport==null) {
			// Types with no fail text of their own fall back to the shared taskFail text.
			failReport=txtTask.getString("taskFail");
		}
		// Success is fixed at creation. A rate of 70 succeeds on rolls 1 through 70.
		if (Utils.createRdm(1, 100)<=txtTask.getInt(typeName+".rate")) {
			isSuccess=true;
		}else {
			isSuccess=false;
		}
	}
	 
	public void paintIcon(Graphics g,int leftX,int topY) {
		if (isStarted) {
			btIconWorking.paint(g, leftX,topY);
		}else {
			btIcon.paint(g, leftX,topY);	
		}
	}
	
	public void paintInfo(Graphics g) {
		
		g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
		MainCanvas.instance().imgFullScreenBack.paint(g, 0, 0, 0);
		
		int fontSize=(int)(24*AGResources.instance().scaleHorizonRate);
		/**
		 * paint info
		 */
		Utils.paintParagraphCharArrayType(g,info.toCharArray(), fontSize, 0,
				CONST.CANVAS_WIDTH-40, 20,  30, 0, 0, 0,
				CONST.CANVAS_WIDTH,
				CONST.CANVAS_HEIGHT,
				CONST.TXT_COLOR_BROWN, 
				true,
				false,
				0);

		int y=240;
		StringBuffer tmp=new StringBuffer();
		tmp.append(TITLES[0]);
		boolean isNoRequest=true;
		// Only non-zero requests are listed, each as a name, an amount and a full-width semicolon.
		// REQUEST_NAMES must cover every request index.
		for (int i=0;i<request.length;i++) {
			if (request[i]!=0) {
				tmp.append(REQUEST_NAMES[i]);
				tmp.append(request[i]);
				tmp.append("；");
				isNoRequest=false;
			}
		}
		if (isNoRequest) {
			// When every request is zero, TITLES[2] is appended instead.
			tmp.append(TITLES[2]);
		}
		
		Utils.paintParagraphCharArrayType(g,tmp.toString().toCharArray(), fontSize, 0,
				CONST.CANVAS_WIDTH-40, 20,  y, 0, 0, 0,
				CONST.CANVAS_WIDTH,
				CONST.CANVAS_HEIGHT,
				CONST.TXT_COLOR_BROWN, 
				true,
				false,
				0);
		/**
		 * paint reward.
		 */
		tmp=new StringBuffer();
		tmp.append(TITLES[1]);
		for (int i=0;i<reward.length;i++) {
			if (reward[i]!=0) {
				tmp.append(REWARD_NAMES[i]);
				tmp.append(reward[i]);
				// Reward indices 6 and up are percentage buffs (building life, defender price,
				// food supply in resultProcess), so they get a percent sign.
				if (i>=6) {
					tmp.append("%");
				}
				tmp.append("；");
			}
		}
		// The reward block is drawn two font lines below the request block at y=240.
		Utils.paintParagraphCharArrayType(g,tmp.toString().toCharArray(), fontSize, 0,
				CONST.CANVAS_WIDTH-40, 20,  y+fontSize*2, 0, 0, 0,
				CONST.CANVAS_WIDTH,
				CONST.CANVAS_HEIGHT,
				CONST.TXT_COLOR_BROWN, 
				true,
				false,
				0);
		
		MainCanvas.instance().paintBtConfirm(g);
		MainCanvas.instance().paintBtCancel(g);
		
		
	}

	public void paintReport(Graphics g) {
		
		g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
		MainCanvas.instance().imgFullScreenBack.paint(g, 0, 0, 0);
		
		int fontSize=(int)(24*AGResources.instance().scaleHorizonRate);
		/**
		 * paint report
		 */
		if (isSuccess) {
			Utils.paintParagraphCharArrayType(g,report.toCharArray(), fontSize, 0,
					CONST.CANVAS_WIDTH-40, 20,  30, 0, 0, 0,
					CONST.CANVAS_WIDTH,
					CONST.CANVAS_HEIGHT,
					CONST.TXT_COLOR_BROWN, 
					true,
					false,
					0);
			int y=240;
			StringBuffer tmp=new StringBuffer();
			tmp=new StringBuffer();
			tmp.append(TITLES[1]);
			for (int i=0;i<reward.length;i++) {
				if (reward[i]!=0) {
					tmp.append(REWARD_NAMES[i]);
					tmp.append(reward[i]);
					if (i>=6) {
						tmp.append("%");
					}
					tmp.append("；");
				}
			}
			Utils.paintParagraphCharArrayType(g,tmp.toString().toCharArray(), fontSize, 0,
					CONST.CANVAS_WIDTH-40, 20,  y+fontSize, 0, 0, 0,
					CONST.CANVAS_WIDTH,
					CONST.CANVAS_HEIGHT,
					CONST.TXT_COLOR_BROWN, 
					true,
					false,
					0);
		}else {
			Utils.paintParagraphCharArrayType(g,failReport.toCharArray(), fontSize, 0,
					CONST.CANVAS_WIDTH-40, 20,  30, 0, 0, 0,
					CONST.CANVAS_WIDTH,
					CONST.CANVAS_HEIGHT,
					CONST.TXT_COLOR_BROWN, 
					true,
					false,
					0);
			
		}
		
		MainCanvas.instance().paintBtConfirm(g);
		
	}
	
	public void start() {
		
		// Request indices 0..5 are money, wood, stone, workers, heroes and population. Workers and
		// heroes are only lent and come back or are lost in resultProcess.
		StateBattle.instance().money-=request[0];
		StateBattle.instance().wood-=request[1];
		StateBattle.instance().stone-=request[2];
		StateBattle.instance().workerNow-=request[3];
		StateBattle.instance().heroNow-=request[4];
		StateBattle.instance().changePopulation(-request[5]);
		isStarted=true;
		startHour= StateBattle.instance().hour;
		
	}
	
	private void resultProcess() {
		
		
		if (isSuccess) {
			
			// On success, the lent workers and heroes return to the available pools.
			StateBattle.instance().workerNow+=request[3];
			StateBattle.instance().heroNow+=request[4];
			// upRate 100 leaves rewards unchanged: 50*100/100=50. The reward array is scaled in
			// place, so the report shows the scaled values.
			int upRate=100;
			for (int i=0;i<reward.length;i++) {
				if (reward[i]!=0) {
					reward[i]*=upRate;
					reward[i]/=100;
				}
			}
			StateBattle.instance().money += reward[0];
			StateBattle.instance().wood += reward[1];
			StateBattle.instance().stone += reward[2];
			StateBattle.instance().workerAll+=reward[3];
			StateBattle.instance().workerNow+=reward[3];
			StateBattle.instance().heroAll+=reward[4];
			StateBattle.instance().heroNow+=reward[4];
			StateBattle.instance().changePopulation(reward[5]);
			// The building-life buff is raised first, then each defender refreshes its life from
			// it.
			StateBattle.instance().buffBuildingLife+=reward[6];
			for (int i=0;i<StateBattle.instance().vectorDefenders.size();i++) {
				StateBattle.instance().vectorDefenders.elementAt(i).updateLifeByTask();
			}
			//防御塔费用
			StateBattle.instance().buffBuildingPrice+=reward[7];
			for (int i=0;i<MainCanvas.instance().defenderType.length;i++) {
				for (int j=0;j<MainCanvas.instance().defenderType[i].length;j++) {
					MainCanvas.instance().defenderType[i][j].updatePrice();
				}
			}
			
			//粮食供应周期
			StateBattle.instance().buffFoodSupply+=reward[8];
			// Food supply is rescaled from its base. With foodSupplyOri 60 and a total buff of 20,
			// it becomes 60*120/100=72.
			StateBattle.instance().foodSupply=
					StateBattle.instance().foodSupplyOri*(StateBattle.instance().buffFoodSupply+100)/100;
			
			StateBattle.instance().taskFinished++;
			
		}else {
			
			// On failure the lent workers and heroes are lost: the totals drop, while the
			// available counts were already lowered by start.
			StateBattle.instance().workerAll-=request[3];
			StateBattle.instance().heroAll-=request[4];
			
		}
		
		
	}
	
	public void tick() {

		if (isStarted) {
			// The task ends once TIME battle hours have passed since start.
			if (StateBattle.instance().hour-startHour>=TIME) {
				// The result is applied once; the report shows until its confirm removes the task.
				if (!isFinished) {
					resultProcess();
					isFinished=true;
				}
				StateBattle.instance().initStateTask(false);
			}
		}
		
	}

	public void onTouchEventUp(MotionEvent event) {
		// Only the first queued task's icon responds, and only while that task is not started. Its
		// release opens the task state showing the offer.
		if (StateBattle.instance().vectorTasks.size()>0) {
			if (!StateBattle.instance().vectorTasks.elementAt(0).isStarted) {
				btIcon.onTouchEventUp(event);
				if (btIcon.isPressedUp()) {
					StateBattle.instance().initStateTask(true);
				}
			}
		}

	}
	
	public void onTouchEventDown(MotionEvent event) {
		if (StateBattle.instance().vectorTasks.size()>0) {
			if (!StateBattle.instance().vectorTasks.elementAt(0).isStarted) {
				btIcon.onTouchEventDown(event);
			}
		}
	}
	
}
