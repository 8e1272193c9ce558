// Stand-in for the Fortumo SDK's PaymentRequest (package mp, not served): opens MpActivity, the stand-in
// payment screen.
package mp;

import android.app.Activity;
import android.content.Intent;

public class PaymentRequest {
    private final String productName, serviceId, appSecret;
    private final int type, icon;

    private PaymentRequest(PaymentRequestBuilder b) {
        productName = b.productName;
        serviceId = b.serviceId;
        appSecret = b.appSecret;
        type = b.type;
        icon = b.icon;
    }

    public Intent toIntent(Activity activity) {
        return new Intent(activity, MpActivity.class)
                .putExtra("product_name", productName)
                .putExtra("service_id", serviceId)
                .putExtra("type", type)
                .putExtra("icon", icon);
    }

    public static class PaymentRequestBuilder {
        private String productName, serviceId, appSecret;
        private int type, icon;

        public PaymentRequestBuilder setProductName(String productName) {
            this.productName = productName;
            return this;
        }

        public PaymentRequestBuilder setService(String serviceId, String appSecret) {
            this.serviceId = serviceId;
            this.appSecret = appSecret;
            return this;
        }

        public PaymentRequestBuilder setType(int type) {
            this.type = type;
            return this;
        }

        public PaymentRequestBuilder setIcon(int icon) {
            this.icon = icon;
            return this;
        }

        public PaymentRequest build() {
            return new PaymentRequest(this);
        }
    }
}
