package com.solretec.frame.tdta.rule.variable;

/**
 * 规则变量的预处理接口
 * 
 */
public interface IRuleVariable {
	
	/**
	 * 
	 * @param obj 需要被预处理的原对象
	 * @param config 对应的配置信息
	 * @return 返回处理之后的对象
	 */
	public Object handle( Object obj, Object config  );
}
