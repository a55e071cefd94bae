/*
 * Stand-in for Firebase JobDispatcher (not served by the Maven registry): only the members the
 * app calls.
 */
package com.firebase.jobdispatcher;

/**
 * The job that the dispatcher hands to JobService.onStartJob.
 */
public class JobParameters {
}
