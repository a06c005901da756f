// Заменитель внутреннего класса Android com.android.internalcopy.http.multipart.FilePart:
// файл как часть multipart-запроса, тело - FileBody из httpmime.
package com.android.internalcopy.http.multipart;

import java.io.File;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.FileBody;

public class FilePart extends Part {

	public FilePart(String name, File file, String contentType, String charset) {
		this.name = name;
		this.body = new FileBody(file, ContentType.create(contentType, charset), file.getName());
	}
}
