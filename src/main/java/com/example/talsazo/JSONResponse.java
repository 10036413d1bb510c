/*
 * Gson base for service replies: status attributes under the "#attributes" key, with an int error
 * code, plus error entries holding code and message.
 */
package com.example.talsazo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

abstract class JSONResponse {
	@SerializedName("#attributes")
	public Attributes attributes;
	public List<Errors> errors;

	public class Attributes {
		public int error;
	}

	public class Errors {
		public String code;
		public String message;
	
		public String getMessage() {
			return message;
		}

		public String getCode() {
			return code;
		}

	
	}
}
