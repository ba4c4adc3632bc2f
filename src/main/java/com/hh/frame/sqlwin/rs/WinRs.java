/*
 * Collects the results of one run, one bean per editor position. setOutput, setUpdateNum,
 * setQueryTool and putMultiRs replace any bean at that position with a typed one. setErr and
 * setRunMills add to the existing bean, or create a plain WinRsBean if there is none.
 */
package com.hh.frame.sqlwin.rs;

import com.hh.frame.dbquery.QueryTool;
import com.hh.frame.parser.PosBean;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WinRs {
	private String id = null;
	
	
	/**
	 * Insertion order keeps the results in execution order.
	 */
	private Map<PosBean, WinRsBean> rsMap = new LinkedHashMap<PosBean, WinRsBean>();
	
	
	public WinRs(String id){
		this.id = id;
	}
	
	public String getId() {
		return id;
	}


	public Map<PosBean, WinRsBean> getRsMap() {
		return rsMap;
	}

	public void setErr(PosBean posBean, Exception err){
		WinRsBean rsBean = getRsBean(posBean);
		rsBean.setErr(err);
	}
	
	public void setRunMills(PosBean posBean, long runMills){
		WinRsBean rsBean = getRsBean(posBean);
		rsBean.setRunMills(runMills);
	}
	
	public void setOutput(PosBean posBean, List<String> output){
		OutputRsBean rsBean = new OutputRsBean();
		rsBean.setOutput(output);
		rsMap.put(posBean,rsBean);
	}
	
	public void setUpdateNum(PosBean posBean, int updateNum){
		UpdateRsBean rsBean = new UpdateRsBean();
		rsBean.setUpdateNum(updateNum);
		rsMap.put(posBean,rsBean);
	}
	
	public void setQueryTool(PosBean posBean, QueryTool qtools){
		QueryRsBean rsBean = new QueryRsBean();
		rsBean.setqTool(qtools);
		rsMap.put(posBean,rsBean);
	}
	//多结果集
	public void putMultiRs(PosBean posBean, MultiRsBean rsBean){
		rsMap.put(posBean,rsBean);
	}

	
	//按pos查找rsbean
	public WinRsBean getRsBean(PosBean pos){
		for(PosBean p : rsMap.keySet()){
			if(p.equals(pos)){
				return rsMap.get(p);
			}
		}
		WinRsBean rsBean = new WinRsBean();
		rsMap.put(pos, rsBean);
		return rsBean;
	}
	
}
