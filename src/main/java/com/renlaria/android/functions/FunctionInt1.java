package com.renlaria.android.functions;

/**
 * Represents a function with integer domain.
 * 
 * @param <Result>
 *            the type of result
 */
public interface FunctionInt1<Result> {
	/**
	 * Call function, see function description and appropriate implementation
	 * 
	 * @param v
	 *            the domain value of function
	 * @return the result
	 */
	public Result f(int v);
}
