package com.renlaria.android.functions;

/**
 * Represents a one-argument function.
 * 
 * @param <Result>
 *            the type of result
 * @param <Arg1>
 *            the type of arg 1
 */
public interface Function1<Result, Arg1> {
	/**
	 * Call function, see function description and appropriate implementation
	 * 
	 * @param v
	 *            the domain value of function
	 * @return the result
	 */
	public Result f(Arg1 v);
}
