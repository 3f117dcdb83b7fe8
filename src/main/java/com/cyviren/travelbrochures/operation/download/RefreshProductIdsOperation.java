/*
 * Fetches the product id list for one article from the delivery service and stores it on that
 * article. doWork builds a GET request for the article's product-ids href with a versioned Accept
 * type and runs it synchronously. A response that is successful and has the expected content type
 * has the "productIds" array in its JSON body parsed by parseProductIds, and the result is handed
 * to the article inside a descriptor. Any other response is logged locally and to the logging
 * service, then raised as an IOException carrying the body text; the body is closed on every path.
 */
package com.cyviren.travelbrochures.operation.download;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.logging.LoggingService;
import com.cyviren.travelbrochures.model.Article;
import com.cyviren.travelbrochures.model.vo.ArticleDescriptor;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationProgress;
import com.cyviren.travelbrochures.operation.VersionedEntityMimeTypes;
import com.cyviren.travelbrochures.utils.HttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class RefreshProductIdsOperation extends Operation<OperationProgress> {

   /**
    * The article being refreshed: read for its name, id and href, and written only through
    * updateWith.
    */
   private final Article _article;

   @Inject
   SettingsService _settingsService;
   @Inject
   HttpUtils _httpUtils;
   @Inject
   LoggingService _loggingService;

   public RefreshProductIdsOperation(Article article) {
      super(true);
      _article = article;
   }

   @Override
   protected void doWork() throws Throwable {
      //start timing
      DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh ProductIds: " + (_article.getName() != null ? _article.getName() : _article.getId()));

      // The settings service turns the article's href into a full delivery URL; the Accept type
      // requested here is the same one the response content type is checked against below.
      Request request = _httpUtils.createRequestBuilder()
                                  .url(_settingsService.createDeliveryUrl(_article.getProductIdsHref()))
                                  .addHeader("Accept", VersionedEntityMimeTypes.PRODUCT_IDS)
                                  .build();

      // execute() blocks this operation's thread until the response arrives, so the whole refresh
      // runs on the thread that calls doWork.
      Response productIdsResponse = _httpUtils.getHttpClient().newCall(request).execute();

      ResponseBody body = productIdsResponse.body();
      try {
         // Both conditions must hold, so a 200 response with an unexpected content type still
         // takes the error branch.
         if (productIdsResponse.isSuccessful() && _httpUtils.isContentTypeValid(productIdsResponse, VersionedEntityMimeTypes.PRODUCT_IDS)) {
            ArticleDescriptor descriptor = new ArticleDescriptor();
            descriptor.productIds = parseProductIds(body.byteStream());
            // Only productIds is filled in on the fresh descriptor; _key, this and false are
            // passed straight through to the article's update.
            _article.updateWith(_key, this, descriptor, false);
         }
         else {
            // The status is kept as text because the payload's httpStatusCode field takes a
            // string.
            final String httpStatusCode = Integer.toString(productIdsResponse.code());
            DpsLog.e(DpsLogCategory.DELIVERY, "Invalid product ids response" + productIdsResponse.code());
            LoggingService.ClientEventPayload retryPayload = new LoggingService.ClientEventPayload();
            retryPayload.httpStatusCode = httpStatusCode;
            retryPayload.message = "Invalid product ids response";
            _loggingService.createLogBuilder()
                           .setEntityId(_article.getId())
                           .setClientEvent(LoggingService.ClientEvent.ArticleUpdateError)
                           .setClientEventErrorType(LoggingService.ClientEventErrorType.unexpectedResponse)
                           .setPayload(retryPayload)
                           .send();
            // Throwing fails the operation; body.string() reads the rest of the body here, before
            // the finally block closes it.
            throw new IOException(body.string());
         }

      }
      finally {
         // A close failure is swallowed, so it neither replaces the IOException thrown above nor
         // fails a refresh that already succeeded.
         if (body != null) {
            try {
               body.close();
            } catch (IOException e) {
            }
         }
      }

      //log timing
      DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh ProductIds Done: %s", (_article.getName() != null ? _article.getName() : _article.getId()));
   }

   private List<String> parseProductIds(InputStream inputStream) throws IOException {
      List<String> productIdList = new ArrayList<>();
      ObjectMapper mapper = new ObjectMapper();

      // path() yields a missing node instead of null when "productIds" is absent, so the loop runs
      // zero times and an empty list comes back; for {"productIds":["a","b"]} the result is
      // ["a","b"].
      JsonNode productIdNodes = mapper.readTree(inputStream).path("productIds");
      for (JsonNode productIds : productIdNodes) {
         // textValue() gives null for non-text elements, so a number in the array adds a null
         // entry rather than failing.
         String productId = productIds.textValue();
         productIdList.add(productId);
      }
    return productIdList;
   }
}
