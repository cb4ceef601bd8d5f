/*
 * Lazily builds and caches one S3 client and one TransferUtility for the whole process. The bucket
 * name, access keys and endpoint come from the stored UserInfo. getTransferUtility always goes
 * through getS3Client, so either getter fills bucketName from UserInfo on first use; until then
 * bucketName keeps its initial literal. clearClients drops both caches, so the next call rebuilds
 * them from whatever UserInfo then holds.
 */
package com.bramebex.utils;

import android.content.Context;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.internal.StaticCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.bramebex.common.EduApplication;
import com.bramebex.preferences.UserInfo;

public class AmazonUtils {

    /**
     * Overwritten with the stored bucket id each time getS3Client builds a new client.
     */
    public static String bucketName = "edustorage";
    private static TransferUtility transferUtility = null;
    private static AmazonS3Client s3Client = null;

    public static void clearClients() {
        transferUtility = null;
        s3Client = null;
    }

    public static AmazonS3Client getS3Client() {
        if (s3Client == null) {
            UserInfo userInfo = UserInfo.getInstance(EduApplication.getContext());
            bucketName = userInfo.getBucketId();
            StaticCredentialsProvider credentialsProvider = new StaticCredentialsProvider(new BasicAWSCredentials(userInfo.getBucketKey(), userInfo.getBucketSecretKey()));

            ClientConfiguration configuration = new ClientConfiguration();
            configuration.setConnectionTimeout(30 * 1000); //milli second
            configuration.setSocketTimeout(60 * 1000); //milliseconds
            // The client starts in the SDK default region, then setEndpoint points it at the
            // stored origin endpoint.
            s3Client = new AmazonS3Client(credentialsProvider, Region.getRegion(Regions.DEFAULT_REGION), configuration);
            s3Client.setEndpoint(userInfo.getBucketOriginEndpoint());
        }
        return s3Client;
    }

    public static TransferUtility getTransferUtility(Context context) {
        if (transferUtility == null) {
            transferUtility = TransferUtility.builder()
                    .s3Client(getS3Client())
                    .context(context.getApplicationContext())
                    .build();
        }
        return transferUtility;
    }
}
