// Stand-in for the com.ai.ipu.basic library (the maker's own, not served): only the members this project calls.
package com.ai.ipu.basic.log;

public interface ILogger {

	void debug(String message);

	void error(String message, Throwable t);

}
