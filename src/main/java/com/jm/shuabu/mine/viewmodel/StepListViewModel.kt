/*
 * Loads the last seven days when initData runs, and loads one day's exercise on demand. Both
 * requests are bound to this view model through ResponseCallback and only write their LiveData on
 * success.
 */
package com.jm.shuabu.mine.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.net.api.ApiUrls
import app.net.api.HttpClient
import app.net.api.callback.ResponseCallback
import app.net.model.ExerciseStats
import com.jm.shuabu.mine.entity.StepDomain
import com.shuabu.network.http.Response
import com.shuabu.ui.BaseViewModel

class StepListViewModel(app: Application) : BaseViewModel(app) {

    /** The server's steps of the last seven days. */
    val steps = MutableLiveData<List<StepDomain>>()

    /** The distance, calories and time of the day asked for. */
    val exercise = MutableLiveData<ExerciseStats>()

    /**
     * A failure leaves steps unset, so the list stays as it was.
     */
    override fun initData() {
        HttpClient.get(ApiUrls.getLast7StepsUrl(), object : ResponseCallback<List<StepDomain>>(this) {
            override fun onSuccess(response: Response<List<StepDomain>>) {
                steps.value = response.data
            }
        })
    }

    fun loadExercise(date: String) {
        // The date is passed as the "date" query parameter in the yyyyMMdd form of StepDomain.
        HttpClient.get(ApiUrls.getBodyExerciseUrl(), mapOf("date" to date), object : ResponseCallback<ExerciseStats>(this) {
            override fun onSuccess(response: Response<ExerciseStats>) {
                exercise.value = response.data
            }
        })
    }
}
