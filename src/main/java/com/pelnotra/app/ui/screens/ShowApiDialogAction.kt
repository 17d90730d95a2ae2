package com.pelnotra.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// 显示 API 对话框
@Composable
fun ShowApiDialogAction(
    showApiDialog: MutableState<Boolean>
): () -> Unit = remember { { showApiDialog.value = true } }
