// Stand-in for the host product's validator status (the host can't be had here): the states a ProbeValidator goes through.
package com.cs.core.web.wizard.api;

public enum ValidatorStatusEnum {
	NotStarted, Running, Success, Failed
}
