package com.obbetia.webSDK.utils;

/** 功能: 接口入口点枚举  */
public enum EntryPointEnum {
	/**
	 * Declaration order fixes ordinal(), which main prints, so reordering the constants changes
	 * those numbers.
	 */
	beta("beta.webapi.example"),
	branch("branch.webapi.example"),
	tvos("tvos.webapi.example"),
	dev("dev.tvos.webapi.example"),
	gamecenter("tc.webapi.example/appstore"),
	devtest("203.0.113.121:8989/TCAppstore_INTERFACE"),
	local("localhost:8080/TCAppstore_INTERFACE"),
	skyBeta("sky.beta.webapi.example"),
	skyBranch("sky.branch.webapi.example"),
	skyTvos("sky.tvos.webapi.example"),
	iqiyiBeta("dev.video.tvos.webapi.example"),	
	iqiyiBranch("video.tvos.webapi.example"),
	/**
	 * iqiyiBranch and iqiyiTvos hold the same address, so an address does not map back to a single
	 * constant.
	 */
	iqiyiTvos("video.tvos.webapi.example"),	
	njBeta("nj.beta.webapi.example"),
	njBranch("nj.branch.webapi.example"),
	njTvos("nj.tvos.webapi.example"),
	yzBeta("yz.beta.webapi.example"),
	yzBranch("yz.branch.webapi.example"),
	yzTvos("yz.tvos.webapi.example"),
	zjBeta("zj.beta.webapi.example"),
	zjBranch("zj.branch.webapi.example"),
	zjTvos("zj.tvos.webapi.example");	
	private final String entryPoint;
		
	/**
	* 功能：枚举类构造函数
	* @param entryPoint 入口点地址
	*/		
	EntryPointEnum(String entryPoint){
		this.entryPoint = entryPoint;
	}
	
	/**
	* 功能：获取指定枚举对象的入口点
	* @return Entry Point
	*/		
	public String entryPoint(){
		return entryPoint;
	}
	
	/**
	* 功能：测试
	* @param args 不使用
	*/	
	public static void main(String[] args) {
		// Lists every constant in declaration order as its name, ordinal and address.
		for(EntryPointEnum epe:values()){
			System.out.println(epe+", "+epe.ordinal()+", "+epe.entryPoint());
		}
	}
}
