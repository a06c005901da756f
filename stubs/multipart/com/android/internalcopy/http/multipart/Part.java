// Заменитель внутреннего класса Android com.android.internalcopy.http.multipart.Part:
// часть multipart-запроса, кодирование выполняет httpmime.
package com.android.internalcopy.http.multipart;

import org.apache.http.entity.mime.content.ContentBody;

public abstract class Part {
	String name;
	ContentBody body;
}
