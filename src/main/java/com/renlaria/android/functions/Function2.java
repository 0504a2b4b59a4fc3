package com.renlaria.android.functions;

/**
 * Represents a two-argument function.
 * 
 * @param <Result>
 *            the type of result
 * @param <Arg1>
 *            the type of arg 1
 * @param <Arg2>
 *            the type of arg 2
 */
public interface Function2<Result, Arg1, Arg2> {
	/**
	 * Call function, see function description and appropriate implementation
	 * 
	 * @param v1
	 *            the domain's first value of function
	 * @param v2
	 *            the domain's second value of function
	 * @return the result
	 */
	public Result f(Arg1 v1, Arg2 v2);
}
