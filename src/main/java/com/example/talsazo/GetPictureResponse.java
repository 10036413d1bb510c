/*
 * Gson model of a picture-list reply: a response object with status attributes, errors and picture
 * entries, each holding URL and ID strings.
 */
package com.example.talsazo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetPictureResponse extends JSONResponse {
	public Response response;

	public class Response {
		@SerializedName("#attributes")
		public Attributes attributes;
		public List<Errors> errors;
		public List<Result> result;
	}

	public class Result {

		public String URL;
		public String ID;

	}

}
