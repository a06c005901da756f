// Заменитель внутреннего класса Android com.android.internalcopy.http.multipart.MultipartEntity:
// multipart/form-data из частей, собранный MultipartEntityBuilder из httpmime (повторяемый).
package com.android.internalcopy.http.multipart;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.params.HttpParams;

public class MultipartEntity extends HttpEntityWrapper {

	/**
	 * params is ignored in this stub, while Android's class reads the multipart boundary from it.
	 */
	public MultipartEntity(Part[] parts, HttpParams params) {
		super(build(parts));
	}

	private static HttpEntity build(Part[] parts) {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		for (Part part : parts)
			builder.addPart(part.name, part.body);
		return builder.build();
	}
}
